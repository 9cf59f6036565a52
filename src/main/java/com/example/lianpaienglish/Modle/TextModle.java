package com.example.lianpaienglish.Modle;

/**
 * Answer of the system-text requests (agreements, study way): data is the HTML text.
 */
public class TextModle {

    private int status;
    private String msg;
    private String data;

    public String getData() {
        return data;
    }
}
