/*
 * Carries the login answer. Unlike most answers, status and msg have getters here, so the result
 * and its text can be read alongside getData, whose DataBean holds the session values.
 */
package com.example.lianpaienglish.Modle;

/**
 * Answer of the login: the user's id, name and icon, the IM signature and the session token.
 */
public class LoginByIdModle {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A long, so ids beyond the int range fit.
         */
        private long user_id;
        private String user_name;
        private String icon;
        /**
         * usersig and token are held as text, exactly as received; nothing here checks them.
         */
        private String usersig;
        private String token;

        public long getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUsersig() {
            return usersig;
        }

        public String getToken() {
            return token;
        }
    }
}
