package com.example.lianpaienglish.Modle;

/**
 * Answer of createIdByMac: the id made for the new user.
 */
public class GreateidByMacModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private long user_id;

        public long getUser_id() {
            return user_id;
        }
    }
}
