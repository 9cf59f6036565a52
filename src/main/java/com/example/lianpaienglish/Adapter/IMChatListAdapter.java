package com.example.lianpaienglish.Adapter;

/**
 * Has no members, so it cannot yet be used as an adapter.
 */
public class ChatListAdapter {}
