package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * The hobbies to choose from. user_id is 0 for the common ones and the user's id for one the
 * user added; the screens add a blank entry of their own at the end.
 */
public class HobbyListModle {

    private int status;
    private String msg;
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int id;
        private long user_id;
        private String hobby;
        private boolean select; // set on the client, not part of the JSON

        public void setId(int id) {
            this.id = id;
        }

        public long getUser_id() {
            return user_id;
        }

        public void setUser_id(long user_id) {
            this.user_id = user_id;
        }

        public String getHobby() {
            return hobby;
        }

        public void setHobby(String hobby) {
            this.hobby = hobby;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
