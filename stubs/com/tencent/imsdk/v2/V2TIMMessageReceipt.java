// Stand-in for the Tencent IM SDK's V2TIMMessageReceipt: a read receipt. The service sends none; the type
// exists for V2TIMAdvancedMsgListener.onRecvC2CReadReceipt, which the app overrides.
package com.tencent.imsdk.v2;

public class V2TIMMessageReceipt {
    V2TIMMessageReceipt() {
    }
}
