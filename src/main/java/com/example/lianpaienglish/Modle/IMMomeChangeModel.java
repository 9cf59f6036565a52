package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * Remarks the user gave friends during this session, kept on the client (not parsed from JSON).
 */
public class IMMomeChangeModel {

    private List<MemoChange> list;

    public List<MemoChange> getList() {
        return list;
    }

    public void setList(List<MemoChange> list) {
        this.list = list;
    }

    public static class MemoChange {

        private String user_id;
        private String memo;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }
    }
}
