/*
 * Holds the translation quote. getData gives a DataBean with one OrderBean and a list of ListBean.
 * The order is the new request with its prices; each ListBean is an earlier translation offered in
 * its place and is identified by store_id.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * Quote for a human translation: the new order, and similar sentences already translated that
 * can be bought instead.
 */
public class TranslateModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private OrderBean order;
        private List<ListBean> list;

        public OrderBean getOrder() {
            return order;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class OrderBean {

            /**
             * A long, so ids beyond the int range fit.
             */
            private long collect_id;
            private String serial_id;
            /**
             * original_price and order_sum are doubles, while ListBean.price is text, so comparing
             * the order with a listed sentence needs a parse first.
             */
            private double original_price;
            private double order_sum;

            public long getCollect_id() {
                return collect_id;
            }

            public String getSerial_id() {
                return serial_id;
            }

            public double getOriginal_price() {
                return original_price;
            }

            public double getOrder_sum() {
                return order_sum;
            }
        }

        public static class ListBean {

            private String content;
            private String price;
            /**
             * Text rather than a number; it identifies the stored translation to buy.
             */
            private String store_id;

            public String getContent() {
                return content;
            }

            public String getPrice() {
                return price;
            }

            public String getStore_id() {
                return store_id;
            }
        }
    }
}
