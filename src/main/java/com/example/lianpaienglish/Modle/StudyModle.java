/*
 * Holds one page of the day's sentences. getData gives a DataBeanX with last_page and a list of
 * DataBean, one per sentence. Each DataBean mixes values from the answer with three flags set on
 * the client, so the same object carries both a sentence and its on-screen state.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * One page of the sentences to study, review or test today.
 */
public class StudyModle {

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

            /**
             * A long, so ids beyond the int range fit; it is the only id a sentence carries.
             */
            private long collect_id;
            private String content;
            private String translate;
            private String translate_voice;
            /**
             * A per-sentence state, separate from the outer status of the answer; its setter lets
             * the client change it.
             */
            private int status;
            private String review_date; // yyyy-MM-dd
            /**
             * Read-only, unlike status and the three client flags.
             */
            private boolean submit;
            private boolean isselect; // set on the client
            private boolean isright; // set on the client
            private boolean open; // set on the client

            public long getCollect_id() {
                return collect_id;
            }

            public String getContent() {
                return content;
            }

            /**
             * content, translate and translate_voice have setters, so a sentence can be edited in
             * place.
             */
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

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getReview_date() {
                return review_date;
            }

            public boolean isSubmit() {
                return submit;
            }

            public boolean isIsselect() {
                return isselect;
            }

            /**
             * Like the other plain boolean fields, isselect and isright start as false unless they
             * are set.
             */
            public void setIsselect(boolean isselect) {
                this.isselect = isselect;
            }

            public boolean isIsright() {
                return isright;
            }

            public void setIsright(boolean isright) {
                this.isright = isright;
            }

            public boolean isOpen() {
                return open;
            }

            public void setOpen(boolean open) {
                this.open = open;
            }
        }
    }
}
