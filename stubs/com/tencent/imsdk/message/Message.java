// Stand-in for the Tencent IM SDK's internal message class, which V2TIMMessage.getMessage() hands out.
package com.tencent.imsdk.message;

import java.util.ArrayList;
import java.util.List;

public class Message {
    public static final int MESSAGE_TYPE_C2C = 1;
    public static final int MESSAGE_TYPE_GROUP = 2;

    private final String senderUserID;
    private final int messageType;
    private final long timestamp;

    public Message(String senderUserID, int messageType, long timestamp) {
        this.senderUserID = senderUserID;
        this.messageType = messageType;
        this.timestamp = timestamp;
    }

    public String getSenderUserID() {
        return senderUserID;
    }

    public int getMessageType() {
        return messageType;
    }

    /** Seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    /** The @-mentions of a group message: the service keeps none. */
    public List<String> getMessageGroupAtInfoList() {
        return new ArrayList<>();
    }
}
