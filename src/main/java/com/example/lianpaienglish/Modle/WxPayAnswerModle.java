package com.example.lianpaienglish.Modle;

/**
 * WeChat order for a paid question: the order serial and the fields of the pay request.
 */
public class WxPayAnswerModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String pay_serial;
        private PayLinkBean pay_link;

        public String getPay_serial() {
            return pay_serial;
        }

        public PayLinkBean getPay_link() {
            return pay_link;
        }

        public static class PayLinkBean {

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
}
