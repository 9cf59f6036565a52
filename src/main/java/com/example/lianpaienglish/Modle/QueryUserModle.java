/*
 * Holds one page of user search results. getData yields a DataBean with the last page number and
 * one PersonSearch per user, each offering only icon, name and id.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of users found by a search.
 */
public class QueryUserModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int last_page;
        private List<PersonSearch> data;

        public int getLast_page() {
            return last_page;
        }

        public List<PersonSearch> getData() {
            return data;
        }
    }

    public static class PersonSearch {

        private String icon;
        private String user_name;
        /**
         * A long, so ids beyond the int range fit.
         */
        private long user_id;

        public String getIcon() {
            return icon;
        }

        public String getUser_name() {
            return user_name;
        }

        public long getUser_id() {
            return user_id;
        }
    }
}
