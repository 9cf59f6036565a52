package com.example.lianpaienglish.Modle.result;

/**
 * Answer that carries only status and msg.
 */
public class PostResult {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
