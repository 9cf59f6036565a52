package com.example.lianpaienglish.Modle;

/**
 * Answer that carries only status and msg (password change).
 */
public class NoDataModle {

    private int status;
    private String msg;
}
