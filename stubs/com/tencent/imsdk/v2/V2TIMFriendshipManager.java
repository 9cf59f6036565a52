// Stand-in for the Tencent IM SDK's V2TIMFriendshipManager: the logged-in user's friends and blacklist in
// IMService's state.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMFriendshipManager {
    V2TIMFriendshipManager() {
    }

    /** Each user's relation, remark ("" if none) and profile. */
    public void getFriendsInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMFriendInfoResult>> callback) {
        List<V2TIMFriendInfoResult> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            for (String id : userIDList) {
                String remark = me.friends.get(id);
                V2TIMFriendInfo info = new V2TIMFriendInfo(id, remark == null ? "" : remark, IMService.profile(id));
                list.add(new V2TIMFriendInfoResult(relation(me, id, V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH), info));
            }
        }
        IMService.succeed(callback, list);
    }

    public void getBlackList(V2TIMValueCallback<List<V2TIMFriendInfo>> callback) {
        List<V2TIMFriendInfo> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            for (String id : me.blackList) {
                String remark = me.friends.get(id);
                list.add(new V2TIMFriendInfo(id, remark == null ? "" : remark, IMService.profile(id)));
            }
        }
        IMService.succeed(callback, list);
    }

    /** Ends the friendships: on the logged-in user's side, or both ways for V2TIM_FRIEND_TYPE_BOTH. */
    public void deleteFromFriendList(List<String> userIDList, int deleteType,
                                     V2TIMValueCallback<List<V2TIMFriendOperationResult>> callback) {
        List<V2TIMFriendOperationResult> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            for (String id : userIDList) {
                me.friends.remove(id);
                IMService.User other = IMService.findUser(id);
                if (deleteType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && other != null) other.friends.remove(me.id);
                // Each result here is an empty object, whereas the SDK's operation result carries
                // the user ID and a per-user result code and message.
                list.add(new V2TIMFriendOperationResult());
            }
        }
        IMService.succeed(callback, list);
    }

    /** Each user's relation: only the logged-in user's list for V2TIM_FRIEND_TYPE_SINGLE, both lists for _BOTH. */
    public void checkFriend(List<String> userIDList, int checkType,
                            V2TIMValueCallback<List<V2TIMFriendCheckResult>> callback) {
        List<V2TIMFriendCheckResult> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            for (String id : userIDList) {
                list.add(new V2TIMFriendCheckResult(relation(me, id, checkType)));
            }
        }
        IMService.succeed(callback, list);
    }

    private static int relation(IMService.User me, String id, int checkType) {
        boolean mine = me.friends.containsKey(id);
        IMService.User other = IMService.findUser(id);
        boolean theirs = checkType == V2TIMFriendInfo.V2TIM_FRIEND_TYPE_BOTH && other != null && other.friends.containsKey(me.id);
        if (mine && theirs) return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_BOTH_WAY;
        if (mine) return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_IN_MY_FRIEND_LIST;
        if (theirs) return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_IN_OTHER_FRIEND_LIST;
        return V2TIMFriendCheckResult.V2TIM_FRIEND_RELATION_TYPE_NONE;
    }
}
