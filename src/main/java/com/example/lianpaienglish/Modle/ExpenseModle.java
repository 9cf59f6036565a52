/*
 * One page of payments as Gson maps it; data holds last_page and the rows, and every field can
 * only be read.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of the user's payments.
 */
public class ExpenseModle {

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

            private String pay_id;
            private long create_time; // epoch milliseconds
            /**
             * Kept as a String, so the amount is shown as the server sent it and no number is
             * parsed here.
             */
            private String order_sum;

            public String getPay_id() {
                return pay_id;
            }

            public long getCreate_time() {
                return create_time;
            }

            public String getOrder_sum() {
                return order_sum;
            }
        }
    }
}
