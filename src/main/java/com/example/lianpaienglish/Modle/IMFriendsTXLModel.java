/*
 * Wraps the contacts answer: a status, a message and the list of IMFriendsTXL entries that getData
 * returns.
 */
package com.example.lianpaienglish.Modle;

import java.util.List;

/**
 * The user's contacts.
 */
public class IMFriendsTXLModel {

    private int status;
    private String message;
    private List<IMFriendsTXL> data;

    public List<IMFriendsTXL> getData() {
        return data;
    }
}
