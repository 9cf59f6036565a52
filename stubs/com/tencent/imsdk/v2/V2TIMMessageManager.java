// Stand-in for the Tencent IM SDK's V2TIMMessageManager: the logged-in user's messages in IMService's state.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the message calls from IMService's in-process state instead of the Tencent cloud. Each
 * method reads or changes the logged-in user's conversations while holding the IMService.class
 * lock, and reports to the callback after leaving it. Unlike the SDK's manager, it has no
 * sendMessage or other send call. Of this class's methods, only insertGroupMessageToLocalStorage
 * stores a message.
 */
public class V2TIMMessageManager {
    V2TIMMessageManager() {
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        synchronized (IMService.class) {
            IMService.addMsgListener(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        synchronized (IMService.class) {
            IMService.removeMsgListener(listener);
        }
    }

    /** A text message that is not stored yet. */
    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage(V2TIMElem.V2TIM_ELEM_TYPE_TEXT);
        m.textElem = new V2TIMTextElem(text);
        return m;
    }

    /** Stores the message, as sent by sender, in the logged-in user's copy of the group conversation only. */
    public void insertGroupMessageToLocalStorage(V2TIMMessage msg, String groupID, String sender,
                                                 V2TIMValueCallback<V2TIMMessage> callback) {
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            IMService.stamp(msg, sender);
            msg.groupID = groupID;
            msg.userID = null;
            msg.self = me.id.equals(sender);
            msg.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_IMPORTED;
            IMService.store(me, msg, false);
        }
        IMService.succeed(callback, msg);
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("c2c_" + userID, count, lastMsg, callback);
    }

    /** Up to count messages older than lastMsg (null: the newest), newest first. */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("group_" + groupID, count, lastMsg, callback);
    }

    private void history(String conversationID, int count, V2TIMMessage lastMsg,
                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        List<V2TIMMessage> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            IMService.Conv c = me.convs.get(conversationID);
            if (c != null) {
                for (int i = c.messages.size() - 1; i >= 0 && list.size() < count; i--) {
                    V2TIMMessage m = c.messages.get(i);
                    if (lastMsg == null || m.seq < lastMsg.seq) list.add(m);
                }
            }
        }
        IMService.succeed(callback, list);
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markAsRead("c2c_" + userID, callback);
    }

    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markAsRead("group_" + groupID, callback);
    }

    private void markAsRead(String conversationID, V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            IMService.Conv c = me.convs.get(conversationID);
            if (c != null && c.unread > 0) {
                c.unread = 0;
                IMService.changed(me, c, false, true, null);
            }
        }
        IMService.succeed(callback);
    }

    public void clearC2CHistoryMessage(String userID, V2TIMCallback callback) {
        clearHistory("c2c_" + userID, callback);
    }

    public void clearGroupHistoryMessage(String groupID, V2TIMCallback callback) {
        clearHistory("group_" + groupID, callback);
    }

    /** Empties the logged-in user's copy of a conversation; the conversation stays. */
    private void clearHistory(String conversationID, V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            IMService.Conv c = me.convs.get(conversationID);
            if (c != null) {
                boolean hadUnread = c.unread > 0;
                c.messages.clear();
                c.unread = 0;
                IMService.changed(me, c, false, hadUnread, null);
            }
        }
        IMService.succeed(callback);
    }

    /** Revokes a message the logged-in user holds: every copy gets status 6 and the other party is told. */
    public void revokeMessage(V2TIMMessage msg, V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            // The check here is only that the message is the logged-in user's copy and that
            // IMService knows its ID; no revoke time window is applied. In the SDK, revoking fails
            // once that window (two minutes by default) has passed.
            if (msg == null || !me.id.equals(msg.owner) || !IMService.revokeMessage(msg.msgID)) {
                IMService.fail(callback, IMService.ERR_INVALID_PARAMETERS, "message not found");
                return;
            }
        }
        IMService.succeed(callback);
    }

    public void setC2CReceiveMessageOpt(List<String> userIDList, int opt, V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            for (String id : userIDList) {
                IMService.setOpt(me, me.c2cOpt, id, "c2c_" + id, opt);
            }
        }
        IMService.succeed(callback);
    }

    public void getC2CReceiveMessageOpt(List<String> userIDList,
                                        V2TIMValueCallback<List<V2TIMReceiveMessageOptInfo>> callback) {
        List<V2TIMReceiveMessageOptInfo> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            for (String id : userIDList) {
                // Each info holds only the option and not the peer's ID, so callers must match
                // results to userIDList by position. The SDK's V2TIMReceiveMessageOptInfo also
                // carries the user ID.
                list.add(new V2TIMReceiveMessageOptInfo(IMService.getC2CReceiveOpt(me.id, id)));
            }
        }
        IMService.succeed(callback, list);
    }

    public void setGroupReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            IMService.setOpt(me, me.groupOpt, groupID, "group_" + groupID, opt);
        }
        IMService.succeed(callback);
    }
}
