/*
 * Holds one contact's id, name, memo, icon, display name and a do-not-disturb flag as plain fields
 * with getters and setters; implementing Serializable lets it be passed through Java
 * serialization.
 */
package com.example.lianpaienglish.Modle;

import java.io.Serializable;

public class IMFriendsTXL implements Serializable {
    /**
     * Every string field stays null until its setter runs.
     */
    private String user_id;
    private String user_name;
    private String user_memo;
    private String user_icon;
    private String show_name; //真实名字
    private boolean user_ignore;//免打扰

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_memo() {
        return user_memo;
    }

    public void setUser_memo(String user_memo) {
        this.user_memo = user_memo;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getShow_name() {
        return show_name;
    }

    public void setShow_name(String show_name) {
        this.show_name = show_name;
    }

    /**
     * False until setUser_ignore(true) is called.
     */
    public boolean isUser_ignore() {
        return user_ignore;
    }

    public void setUser_ignore(boolean user_ignore) {
        this.user_ignore = user_ignore;
    }
}
