package com.example.lianpaienglish.Modle;

/**
 * What the conversation list shows besides the conversations: new study, review and test
 * counts, and the system-message row with its unread count.
 */
public class HomeMessageModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String study;
        private String review;
        private String test;
        private boolean showMessage;
        private boolean ignore; // the system messages are muted
        private int unRead;

        public String getStudy() {
            return study;
        }

        public String getReview() {
            return review;
        }

        public String getTest() {
            return test;
        }

        public boolean isShowMessage() {
            return showMessage;
        }

        public boolean isIgnore() {
            return ignore;
        }

        public void setIgnore(boolean ignore) {
            this.ignore = ignore;
        }

        public int getUnRead() {
            return unRead;
        }
    }
}
