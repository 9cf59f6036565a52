/*
 * Stand-in for Huawei push's RemoteMessage (com.huawei.hms:push, not served here): a message
 * handed to HmsMessageService.onMessageReceived; it holds the message type.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final String mMessageType;

    public RemoteMessage(String messageType) {
        mMessageType = messageType;
    }

    public String getMessageType() {
        return mMessageType;
    }
}
