/*
 * Holds the answer for another user's profile. getData returns a DataBean: its first six fields
 * describe that user, and its friend_ fields describe the current user's settings toward them. Of
 * these settings, only friend_isblock has a setter, so it alone can be changed on the object once
 * it is filled.
 */
package com.example.lianpaienglish.Modle;

/**
 * Another user's profile, with what the current user set for them (remark, blacklist,
 * do-not-disturb, collecting their sentences).
 */
public class PersonModel {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String icon;
        private String address;
        private String signture; // the JSON key is spelt "signture"
        private String hobby; // comma-separated
        private String sex;
        private String user_name;
        /**
         * The remark the current user gave this user; it can differ from user_name.
         */
        private String friend_memo;
        private boolean friend_isblock;
        private boolean friend_isignore;
        private boolean friend_iscollect;

        public String getIcon() {
            return icon;
        }

        public String getAddress() {
            return address;
        }

        public String getSignture() {
            return signture;
        }

        public String getHobby() {
            return hobby;
        }

        public String getSex() {
            return sex;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getFriend_memo() {
            return friend_memo;
        }

        public boolean isFriend_isblock() {
            return friend_isblock;
        }

        /**
         * Lets the block state change in place without fetching the profile again; the ignore and
         * collect flags stay as received.
         */
        public void setFriend_isblock(boolean friend_isblock) {
            this.friend_isblock = friend_isblock;
        }

        public boolean isFriend_isignore() {
            return friend_isignore;
        }

        public boolean isFriend_iscollect() {
            return friend_iscollect;
        }
    }
}
