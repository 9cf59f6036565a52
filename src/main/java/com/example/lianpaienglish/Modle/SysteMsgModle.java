/*
 * Holds one page of system messages. getData gives a DataBeanX with last_page and a list of
 * DataBean, each holding a send time and its text.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of system messages.
 */
public class SysteMsgModle {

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

            private long send_time; // epoch milliseconds
            private String send_content;

            /**
             * Returned as a long, so it can go straight into new Date(long) without parsing.
             */
            public long getSend_time() {
                return send_time;
            }

            public String getSend_content() {
                return send_content;
            }
        }
    }
}
