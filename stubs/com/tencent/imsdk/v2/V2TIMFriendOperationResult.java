// Stand-in for the Tencent IM SDK's V2TIMFriendOperationResult: the outcome for one user of a friend-list
// change. The app reads nothing of it.
package com.tencent.imsdk.v2;

public class V2TIMFriendOperationResult {
    V2TIMFriendOperationResult() {
    }
}
