/*
 * Declares GroupMemberAdapter as an empty class with no members or behaviour.
 */
package com.example.lianpaienglish.Adapter;

public class GroupMemberAdapter {}
