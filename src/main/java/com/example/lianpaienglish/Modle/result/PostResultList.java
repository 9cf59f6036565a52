package com.example.lianpaienglish.Modle.result;

import java.util.List;

/**
 * The users waiting under a face-to-face code, and the group made for it, if any (group_id
 * null, "" or "0" while there is none).
 */
public class PostResultList {

    private int status;
    private String msg;
    private List<FaceGroupSearchEntity> data;

    public List<FaceGroupSearchEntity> getData() {
        return data;
    }

    public static class FaceGroupSearchEntity {

        private String group_id;
        private String user_nama; // the JSON key is spelt "user_nama"
        private String icon;

        public String getGroup_id() {
            return group_id;
        }

        public String getUser_nama() {
            return user_nama;
        }

        public String getIcon() {
            return icon;
        }
    }
}
