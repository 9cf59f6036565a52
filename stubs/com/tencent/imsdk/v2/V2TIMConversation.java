// Stand-in for the Tencent IM SDK's V2TIMConversation: a snapshot of one of the logged-in user's
// conversations. The app also makes an empty one (type 0) as the system-message row.
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    int type;
    String userID;
    String groupID;
    String showName;
    String faceUrl;
    int recvOpt;
    int unreadCount;
    V2TIMMessage lastMessage;

    public V2TIMConversation() {
    }

    /** V2TIM_C2C or V2TIM_GROUP. */
    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    /** The friend remark, else the nickname, else the ID; for a group its name. */
    public String getShowName() {
        return showName;
    }

    /** The peer's or the group's face image file name, "" if none. */
    public String getFaceUrl() {
        return faceUrl;
    }

    /** V2TIMMessage.V2TIM_RECEIVE_MESSAGE or V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE. */
    public int getRecvOpt() {
        return recvOpt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** The newest message, or null. */
    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
