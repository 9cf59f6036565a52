package com.example.lianpaienglish.Modle;

/**
 * Alipay order for a paid question: the order serial and the order string handed to Alipay.
 */
public class AnswerPayModel {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String pay_serial;
        private String pay_link;

        public String getPay_serial() {
            return pay_serial;
        }

        public String getPay_link() {
            return pay_link;
        }
    }
}
