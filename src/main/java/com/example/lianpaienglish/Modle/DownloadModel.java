package com.example.lianpaienglish.Modle;

/**
 * The whole sentence library for the export. The answer has the shape of the library list
 * (AllCollectListModle), which is what the cached copy of it is read back as.
 */
public class DownloadModel {

    private int status;
    private String msg;
    private AllCollectListModle.DataBeanX data;

    public AllCollectListModle.DataBeanX getData() {
        return data;
    }
}
