/*
 * Carries a reply's status and message together with a nested HomeUserEntity of per-user settings,
 * using plain getters and setters. Both the outer and the nested class implement Serializable, so
 * the whole object can be written with Java serialization. The entity holds reminder flags, a
 * sound flag, a receiver flag and strings for study, update time and the start and end of a sound
 * period, kept exactly as given.
 */
package com.example.lianpaienglish.Modle;

import java.io.Serializable;

public class HomeUserModel implements Serializable {

    private int status;
    private String msg;
    /**
     * Null until setData is called. HomeUserEntity is a non-static inner class, so each entity is
     * tied to an enclosing HomeUserModel and can only be created through one.
     */
    private HomeUserEntity data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public HomeUserEntity getData() {
        return data;
    }

    public void setData(HomeUserEntity data) {
        this.data = data;
    }

    /**
     * Serializable too, so a HomeUserModel with data set can be written through Java serialization.
     */
    public class HomeUserEntity implements Serializable {

        /**
         * These boolean flags are false until set.
         */
        private boolean isremind_menu;
        private boolean hasSound;
        private boolean isremind_collect;

        private boolean receiver;
        /**
         * String fields are null until set and are stored without any check of their format.
         */
        private String study;
        private String update_time;
        private String sound_start;
        private String sound_end;

        public boolean isReceiver() {
            return receiver;
        }

        public void setReceiver(boolean receiver) {
            this.receiver = receiver;
        }

        public boolean isIsremind_collect() {
            return isremind_collect;
        }

        public void setIsremind_collect(boolean isremind_collect) {
            this.isremind_collect = isremind_collect;
        }

        public String getSound_start() {
            return sound_start;
        }

        public void setSound_start(String sound_start) {
            this.sound_start = sound_start;
        }

        public String getSound_end() {
            return sound_end;
        }

        public void setSound_end(String sound_end) {
            this.sound_end = sound_end;
        }

        public boolean isIsremind_menu() {
            return isremind_menu;
        }

        public void setIsremind_menu(boolean isremind_menu) {
            this.isremind_menu = isremind_menu;
        }

        public boolean isHasSound() {
            return hasSound;
        }

        public void setHasSound(boolean hasSound) {
            this.hasSound = hasSound;
        }

        public String getStudy() {
            return study;
        }

        public void setStudy(String study) {
            this.study = study;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }
    }
}
