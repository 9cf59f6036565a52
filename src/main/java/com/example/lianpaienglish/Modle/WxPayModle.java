package com.example.lianpaienglish.Modle;

/**
 * WeChat order for a translation: the fields of the pay request.
 */
public class WxPayModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String prepayid;
        private String nonceStr;
        private String timeStamp;
        private String signture; // the JSON key is spelt "signture"

        public String getPrepayid() {
            return prepayid;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public String getSignture() {
            return signture;
        }
    }
}
