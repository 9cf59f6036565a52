/*
 * Wraps the update answer: getData gives the newest versionCode and its download_url.
 */
package com.example.lianpaienglish.Modle;

/**
 * Newest app version and where to download it.
 */
public class UpdataModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * An int, the same type that AppUtil.getVersionCode returns, so the two compare directly.
         */
        private int versionCode;
        private String download_url;

        public int getVersionCode() {
            return versionCode;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
