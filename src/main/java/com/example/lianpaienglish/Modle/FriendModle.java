/*
 * One page of recommended users as Gson maps it: last_page and rows of id, icon, sex and name,
 * each with a getter only.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of recommended users.
 */
public class FriendModle {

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

            /**
             * A long here, while the group models in this package keep member and user ids as
             * Strings.
             */
            private long user_id;
            private String icon;
            /**
             * A String, not an enum or flag, so its values are whatever the server sends.
             */
            private String sex;
            private String user_name;

            public long getUser_id() {
                return user_id;
            }

            public String getIcon() {
                return icon;
            }

            public String getSex() {
                return sex;
            }

            public String getUser_name() {
                return user_name;
            }
        }
    }
}
