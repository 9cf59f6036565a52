/*
 * Holds one chat message: its text and an is_my flag, both set through the constructor and
 * changeable through setters.
 */
package com.example.lianpaienglish.Modle;

public class ChatScreenModle {
    boolean is_my;
    String content;

    public boolean isIs_my() {
        return is_my;
    }

    public void setIs_my(boolean is_my) {
        this.is_my = is_my;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ChatScreenModle(boolean is_my, String content) {
        this.is_my = is_my;
        this.content = content;
    }
}
