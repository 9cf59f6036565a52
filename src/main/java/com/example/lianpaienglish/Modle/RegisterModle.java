package com.example.lianpaienglish.Modle;

/**
 * Answer of the registration requests; the screens read only its status and msg.
 */
public class RegisterModle {

    private int status;
    private String msg;
}
