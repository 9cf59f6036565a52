// Stand-in for the Tencent IM SDK's V2TIMManager: the SDK's entry point, working on IMService's state. Login
// is a sign-in stand-in: it checks no signature.
package com.tencent.imsdk.v2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class V2TIMManager {
    private static final V2TIMManager instance = new V2TIMManager();
    private static final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private static final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private static final V2TIMFriendshipManager friendshipManager = new V2TIMFriendshipManager();
    private static final V2TIMGroupManager groupManager = new V2TIMGroupManager();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return messageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return conversationManager;
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return friendshipManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return groupManager;
    }

    /** There is nothing to start: the service lives in this JVM. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        return true;
    }

    /** Logs in any non-empty user with any non-empty signature; fails with 6017 otherwise. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        synchronized (IMService.class) {
            if (IMService.empty(userID) || IMService.empty(userSig)) {
                IMService.fail(callback, IMService.ERR_INVALID_PARAMETERS, "userID or userSig is empty");
                return;
            }
            IMService.login(userID);
        }
        IMService.succeed(callback);
    }

    public void logout(V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.logout();
        }
        IMService.succeed(callback);
    }

    public String getLoginUser() {
        return IMService.getLoginUser();
    }

    public void setGroupListener(V2TIMGroupListener listener) {
        synchronized (IMService.class) {
            IMService.setGroupListener(listener);
        }
    }

    /** The profiles of the users the service knows. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> list = new ArrayList<>();
        synchronized (IMService.class) {
            if (IMService.me(callback) == null) return;
            for (String id : userIDList) {
                if (IMService.findUser(id) != null) list.add(IMService.profile(id));
            }
        }
        IMService.succeed(callback, list);
    }
}
