package com.example.lianpaienglish.Modle;

/**
 * When the user's sentence library last changed.
 */
public class LibrarStatusModel {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private long time; // epoch milliseconds

        public long getTime() {
            return time;
        }
    }
}
