package com.example.lianpaienglish.Modle;

/**
 * Answer of a report photo upload: msg is the name the photo is stored under.
 */
public class AddReportPhotoModle {

    private int status;
    private String msg;

    public String getMsg() {
        return msg;
    }
}
