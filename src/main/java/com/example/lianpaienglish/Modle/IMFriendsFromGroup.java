package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * The user's friends to pick from when a group is built or members are invited.
 */
public class IMFriendsFromGroup {

    private int status;
    private String msg;
    private List<IMFriends> data;

    public List<IMFriends> getData() {
        return data;
    }

    public static class IMFriends {

        private String icon;
        private String showname;
        private int user_id;

        public String getIcon() {
            return icon;
        }

        public String getShowname() {
            return showname;
        }

        public int getUser_id() {
            return user_id;
        }
    }
}
