package com.example.lianpaienglish.Modle;

/**
 * Answer of the view counters; the screens read the counts from the JSON directly.
 */
public class MeLookNumberModle {

    private int status;
    private String msg;
}
