/*
 * Holds the answer of the profile request. Callers reach every value through getData, whose
 * DataBean carries the user's identity, profile text, study counters and reminder settings.
 * Neither class has a setter, so the object is read-only once filled.
 */
package com.example.lianpaienglish.Modle;

/**
 * The user's profile and study counters. The strings are "" rather than null when unset, since
 * the screens compare them with "".
 */
public class InfoModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A long, so ids beyond the int range fit.
         */
        private long user_id;
        private String user_name;
        private String icon;
        private String sex;
        private String education;
        private String address;
        private String hobby; // comma-separated
        private String signture; // the JSON key is spelt "signture"
        /**
         * The study counters arrive as strings, so a caller must parse them before doing any
         * arithmetic.
         */
        private String study_day;
        private String study_grasp;
        private String study_collect;
        private String study_byday;
        /**
         * Kept as text, so any comparison of start and end falls to the caller.
         */
        private String sound_start; // HH:mm
        private String sound_end; // HH:mm
        /**
         * Independent of sound_start and sound_end; nothing here checks them against each other.
         */
        private boolean hasSound;
        /**
         * The getters keep the field's is prefix, which gives names such as isIsremind_collect.
         */
        private boolean isremind_collect;
        private boolean isremind_menu;

        public long getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getIcon() {
            return icon;
        }

        public String getSex() {
            return sex;
        }

        public String getEducation() {
            return education;
        }

        public String getAddress() {
            return address;
        }

        public String getHobby() {
            return hobby;
        }

        public String getSignture() {
            return signture;
        }

        public String getStudy_day() {
            return study_day;
        }

        public String getStudy_grasp() {
            return study_grasp;
        }

        public String getStudy_collect() {
            return study_collect;
        }

        public String getStudy_byday() {
            return study_byday;
        }

        public String getSound_start() {
            return sound_start;
        }

        public String getSound_end() {
            return sound_end;
        }

        public boolean isHasSound() {
            return hasSound;
        }

        public boolean isIsremind_collect() {
            return isremind_collect;
        }

        public boolean isIsremind_menu() {
            return isremind_menu;
        }
    }
}
