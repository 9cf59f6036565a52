// Stand-in for the Tencent IM SDK's V2TIMFriendInfoResult: one user of a getFriendsInfo answer.
package com.tencent.imsdk.v2;

public class V2TIMFriendInfoResult {
    private final int relation;
    private final V2TIMFriendInfo friendInfo;

    V2TIMFriendInfoResult(int relation, V2TIMFriendInfo friendInfo) {
        this.relation = relation;
        this.friendInfo = friendInfo;
    }

    /** A V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_... value. */
    public int getRelation() {
        return relation;
    }

    public V2TIMFriendInfo getFriendInfo() {
        return friendInfo;
    }
}
