/*
 * One page of recommended or viewed groups as Gson maps it, with last_page and the rows. Each row
 * has icon, name, tips, introduction, user_id, group_id and need_question, and each field has only
 * a getter.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of recommended or viewed groups. user_id is the current user's id when they are a
 * member, else "0" or null.
 */
public class GroupModle {

    private int status;
    private String msg;
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        private int last_page;
        private List<DataBean> data;

        public int getLast_page() {
            return last_page;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String group_icon;
            private String group_name;
            private String group_tips;
            private String group_introduce;
            /**
             * A membership test has to handle both null and "0": reading it as a number without a
             * null check fails for non-members who come back as null.
             */
            private String user_id;
            /**
             * A long, so it has to be turned into a string before it can be used where group ids
             * are strings.
             */
            private long group_id;
            /**
             * The same flag appears in GroupDetailModle and in each
             * GroupQusetionModel.GroupQuestion.
             */
            private boolean need_question;

            public String getGroup_icon() {
                return group_icon;
            }

            public String getGroup_name() {
                return group_name;
            }

            public String getGroup_tips() {
                return group_tips;
            }

            public String getGroup_introduce() {
                return group_introduce;
            }

            public String getUser_id() {
                return user_id;
            }

            public long getGroup_id() {
                return group_id;
            }

            public boolean isNeed_question() {
                return need_question;
            }
        }
    }
}
