/*
 * One page of joined or created groups as Gson maps it, with last_page and the rows. Each row
 * carries icon, name, id, tips and memo, and each field has only a getter.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of the groups the user joined or created.
 */
public class GrouoJoinModle {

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
            /**
             * A long here, while GroupModle's user_id and GroupDetailModle's owner and member ids
             * are Strings.
             */
            private long group_id;
            private String group_tips;
            /**
             * The user's remark for the group, next to group_name, so a title can prefer one over
             * the other.
             */
            private String group_memo;

            public String getGroup_icon() {
                return group_icon;
            }

            public String getGroup_name() {
                return group_name;
            }

            public long getGroup_id() {
                return group_id;
            }

            public String getGroup_tips() {
                return group_tips;
            }

            public String getGroup_memo() {
                return group_memo;
            }
        }
    }
}
