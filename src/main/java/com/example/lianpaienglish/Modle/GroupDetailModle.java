/*
 * A group's full detail as Gson maps it: name, memo, introduction, icon, tips, the owner's id, the
 * collect and need_question flags, and the member list. setMembers is the only setter, so the
 * member list is the one part that can be swapped after parsing and the rest can only be read.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * A group with its members, and what the current user set for it (remark, group nickname,
 * collecting its sentences).
 */
public class GroupDetailModle {

    private int status;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A long, while group_owner_id and member_id are Strings, so comparing them takes a
         * conversion.
         */
        private long group_id;
        private String group_name;
        private String group_memo;
        private String group_introduce;
        private String group_icon;
        private String group_tips; // comma-separated
        /**
         * The user's own nickname inside this group, kept apart from the group's name and memo.
         */
        private String show_name;
        /**
         * Owner as an id string; each member also has its own owner flag.
         */
        private String group_owner_id;
        private boolean collect;
        private boolean need_question;
        private List<Members> members;

        public long getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getGroup_memo() {
            return group_memo;
        }

        public String getGroup_introduce() {
            return group_introduce;
        }

        public String getGroup_icon() {
            return group_icon;
        }

        public String getGroup_tips() {
            return group_tips;
        }

        public String getShow_name() {
            return show_name;
        }

        public String getGroup_owner_id() {
            return group_owner_id;
        }

        public boolean getCollect() {
            return collect;
        }

        public boolean getNeed_question() {
            return need_question;
        }

        public List<Members> getMembers() {
            return members;
        }

        /**
         * Replaces the whole list reference; nothing is copied or merged.
         */
        public void setMembers(List<Members> members) {
            this.members = members;
        }

        public static class Members {

            private String member_id;
            private String member_name;
            private String member_icon;
            /**
             * A per-member flag, so the owner can be found from the members list without
             * group_owner_id.
             */
            private boolean owner;

            public String getMember_id() {
                return member_id;
            }

            public String getMember_name() {
                return member_name;
            }

            public String getMember_icon() {
                return member_icon;
            }

            public boolean isOwner() {
                return owner;
            }
        }
    }
}
