/*
 * Holds one page of the common questions. getData gives a DataBeanX with last_page and a list of
 * DataBean, each pairing one question with its answer text.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of the common questions with their answers.
 */
public class QuestionModle {

    private int status;
    private String msg;
    private DataBeanX data;

    public DataBeanX getData() {
        return data;
    }

    public static class DataBeanX {

        /**
         * Arrives with each page, so a paging caller can compare its own counter against it.
         */
        private int last_page;
        private List<DataBean> data;

        public int getLast_page() {
            return last_page;
        }

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {

            private String question;
            private String answer;

            public String getQuestion() {
                return question;
            }

            public String getAnswer() {
                return answer;
            }
        }
    }
}
