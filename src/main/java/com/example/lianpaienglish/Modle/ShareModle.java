package com.example.lianpaienglish.Modle;

/**
 * What the share card shows: the user, the days studied and the link put in the QR code.
 */
public class ShareModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String icon;
        private String user_name;
        private String study_day;
        private String link;

        public String getIcon() {
            return icon;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getStudy_day() {
            return study_day;
        }

        public String getLink() {
            return link;
        }
    }
}
