/*
 * An edited sentence as Gson reads it: content, translation and voice file under data, each with a
 * getter only and no setter.
 */
package com.example.lianpaienglish.Modle;

/**
 * The sentence after an edit, with its new translation and voice.
 */
public class ChangeCollectModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String content;
        private String translate;
        private String translate_voice;

        public String getContent() {
            return content;
        }

        public String getTranslate() {
            return translate;
        }

        public String getTranslate_voice() {
            return translate_voice;
        }
    }
}
