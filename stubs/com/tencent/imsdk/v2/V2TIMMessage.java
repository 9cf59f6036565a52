// Stand-in for the Tencent IM SDK's V2TIMMessage: one user's copy of a message kept by IMService.
package com.tencent.imsdk.v2;

import com.tencent.imsdk.message.Message;

/**
 * Holds one user's copy of a message with text, sound, custom or group-tips content only. Unlike
 * the SDK's class, which also offers image, video, file, location, face and merger elements, it
 * has no getters for those. copy gives a new message that shares the element objects and leaves
 * owner unset.
 */
public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_CUSTOM = V2TIMElem.V2TIM_ELEM_TYPE_CUSTOM;
    public static final int V2TIM_ELEM_TYPE_SOUND = V2TIMElem.V2TIM_ELEM_TYPE_SOUND;
    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_LOCAL_IMPORTED = 5;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;
    public static final int V2TIM_RECEIVE_MESSAGE = 0;
    public static final int V2TIM_NOT_RECEIVE_MESSAGE = 1;
    public static final int V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE = 2;

    String msgID;
    long seq;
    long timestamp;
    String sender;
    String nickName = "";
    String nameCard = "";
    String faceUrl = "";
    String userID;
    String groupID;
    boolean self;
    volatile int status = V2TIM_MSG_STATUS_SEND_SUCC;
    final int elemType;
    V2TIMTextElem textElem;
    V2TIMSoundElem soundElem;
    V2TIMCustomElem customElem;
    V2TIMGroupTipsElem groupTipsElem;
    /** The user whose copy this is. */
    String owner;

    V2TIMMessage(int elemType) {
        this.elemType = elemType;
    }

    V2TIMMessage copy() {
        V2TIMMessage m = new V2TIMMessage(elemType);
        m.msgID = msgID;
        m.seq = seq;
        m.timestamp = timestamp;
        m.sender = sender;
        m.nickName = nickName;
        m.nameCard = nameCard;
        m.faceUrl = faceUrl;
        m.userID = userID;
        m.groupID = groupID;
        m.self = self;
        m.status = status;
        m.textElem = textElem;
        m.soundElem = soundElem;
        m.customElem = customElem;
        m.groupTipsElem = groupTipsElem;
        return m;
    }

    String conversationID() {
        return userID != null ? "c2c_" + userID : "group_" + groupID;
    }

    public String getMsgID() {
        return msgID;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    public String getSender() {
        return sender;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** The peer of a c2c message (for the sender's own copy too); null in a group. */
    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isSelf() {
        return self;
    }

    public int getStatus() {
        return status;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMSoundElem getSoundElem() {
        return soundElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return groupTipsElem;
    }

    public Message getMessage() {
        return new Message(sender, groupID != null ? Message.MESSAGE_TYPE_GROUP : Message.MESSAGE_TYPE_C2C, timestamp);
    }
}
