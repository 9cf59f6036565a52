/*
 * Holds one page of group search results. getData gives the DataBean, whose last_page goes with
 * the page and whose list holds one SearchGroupDetail per group found.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of groups found by a search, with whether the user is a member.
 */
public class QueryGroupModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Arrives with every page, so a paging caller can compare its own page counter against it.
         */
        private int last_page;
        private List<SearchGroupDetail> data;

        public int getLast_page() {
            return last_page;
        }

        public List<SearchGroupDetail> getData() {
            return data;
        }
    }

    public static class SearchGroupDetail {

        private String group_icon;
        private String group_name;
        private String group_introduce;
        /**
         * A long, so ids beyond the int range fit.
         */
        private long group_id;
        private boolean member;
        /**
         * Only a flag; the question itself is not part of this object.
         */
        private boolean needAnswer;

        public String getGroup_icon() {
            return group_icon;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_introduce() {
            return group_introduce;
        }

        public long getGroup_id() {
            return group_id;
        }

        public boolean isMember() {
            return member;
        }

        /**
         * The only setter in the file, so membership can be updated in place without searching
         * again.
         */
        public void setMember(boolean member) {
            this.member = member;
        }

        public boolean isNeedAnswer() {
            return needAnswer;
        }
    }
}
