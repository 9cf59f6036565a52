/*
 * One page of collected sentences in the shape Gson maps from the JSON: status and msg wrap data,
 * whose DataBeanX holds the total, the last page number and the rows. Field names must match the
 * JSON keys exactly, so renaming one leaves it at its default. The setters let a row's text,
 * translation, voice, question, answer and edited flag be changed in place, while id, the pay and
 * study flags and the time can only be read.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of the user's collected sentences of one type (pending, translation, Q&A, library).
 */
public class AllCollectListModle {

    private int status;
    private String msg;
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        /**
         * A count kept next to the rows; it is not derived from the size of the list.
         */
        private int total;
        private int last_page;
        private List<DataBean> data;

        public int getTotal() {
            return total;
        }

        /**
         * The number of the last page; it comes from the server and is not computed here.
         */
        public int getLast_page() {
            return last_page;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            /**
             * A long, so large ids are read without overflow.
             */
            private long collect_id;
            private String content;
            private String translate;
            private String translate_voice;
            private String question;
            private String answer;
            /**
             * Has only a getter, like isstudy; the client reads these flags but never changes
             * them.
             */
            private boolean isquestionpay;
            private boolean ischange; // the sentence was already edited once
            private boolean isstudy;
            private long collect_time; // epoch milliseconds

            public long getCollect_id() {
                return collect_id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getTranslate() {
                return translate;
            }

            public void setTranslate(String translate) {
                this.translate = translate;
            }

            public String getTranslate_voice() {
                return translate_voice;
            }

            public void setTranslate_voice(String translate_voice) {
                this.translate_voice = translate_voice;
            }

            public String getQuestion() {
                return question;
            }

            public void setQuestion(String question) {
                this.question = question;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public boolean isIsquestionpay() {
                return isquestionpay;
            }

            public boolean isIschange() {
                return ischange;
            }

            public void setIschange(boolean ischange) {
                this.ischange = ischange;
            }

            public boolean isIsstudy() {
                return isstudy;
            }

            public long getCollect_time() {
                return collect_time;
            }
        }
    }
}
