// Stand-in for the Tencent IM SDK's V2TIMAdvancedMsgListener: new and revoked messages of the logged-in user.
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMAdvancedMsgListener {
    /** A message stored for the logged-in user, its own (sent through the backend) included. */
    public void onRecvNewMessage(V2TIMMessage msg) {
    }

    /** Never called: the service sends no read receipts. */
    public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
    }

    /** Another user revoked a message the logged-in user holds. */
    public void onRecvMessageRevoked(String msgID) {
    }
}
