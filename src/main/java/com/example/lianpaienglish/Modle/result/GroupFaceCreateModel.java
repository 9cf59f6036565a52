/*
 * Wraps the answer of creating a face-to-face group. status and msg have getters alongside
 * getData, which holds the new id.
 */
package com.example.lianpaienglish.Modle.result;

/**
 * Answer of creating a face-to-face group: the new group's id.
 */
public class GroupFaceCreateModel {

    private int status;
    private String msg;
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Kept as text rather than a number, the same type as group_id in PostResultList.
         */
        private String group_id;

        public String getGroup_id() {
            return group_id;
        }
    }
}
