package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of profile views. In "who viewed me" user_id is the viewer; in "whom I viewed"
 * see_id is the user viewed. see_name and icon belong to the other user.
 */
public class MeLookModle {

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

            private long user_id;
            private String see_id;
            private String see_name;
            private String icon;
            private String see_time; // epoch milliseconds
            private int see_memo; // how many times

            public long getUser_id() {
                return user_id;
            }

            public String getSee_id() {
                return see_id;
            }

            public String getSee_name() {
                return see_name;
            }

            public String getIcon() {
                return icon;
            }

            public String getSee_time() {
                return see_time;
            }

            public int getSee_memo() {
                return see_memo;
            }
        }
    }
}
