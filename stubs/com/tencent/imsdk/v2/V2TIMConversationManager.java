// Stand-in for the Tencent IM SDK's V2TIMConversationManager: the logged-in user's conversation list in
// IMService's state.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class V2TIMConversationManager {
    V2TIMConversationManager() {
    }

    public void setConversationListener(V2TIMConversationListener listener) {
        synchronized (IMService.class) {
            IMService.setConversationListener(listener);
        }
    }

    /** count conversations from the cursor nextSeq (0: the first), newest last message first. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        List<V2TIMConversation> page = new ArrayList<>();
        int end;
        int size;
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            List<IMService.Conv> all = new ArrayList<>(me.convs.values());
            Collections.sort(all, new Comparator<IMService.Conv>() {
                @Override
                public int compare(IMService.Conv a, IMService.Conv b) {
                    return Long.compare(lastSeq(b), lastSeq(a));
                }
            });
            size = all.size();
            // The nextSeq argument is used here as a plain index into the list sorted by
            // last-message seq, whereas the SDK treats it as an opaque paging cursor.
            int start = (int) Math.min(Math.max(nextSeq, 0), size);
            end = Math.min(size, start + Math.max(count, 0));
            for (IMService.Conv c : all.subList(start, end)) {
                page.add(IMService.conversation(me, c));
            }
        }
        boolean finished = end >= size;
        IMService.succeed(callback, new V2TIMConversationResult(finished ? 0 : end, finished, page));
    }

    private static long lastSeq(IMService.Conv c) {
        return c.messages.isEmpty() ? -1 : c.messages.get(c.messages.size() - 1).seq;
    }

    /** Removes "c2c_<peer>" or "group_<id>" and its messages for the logged-in user (a missing one too). */
    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            IMService.Conv c = me.convs.remove(conversationID);
            if (c != null && c.unread > 0) IMService.changed(me, null, false, true, null);
        }
        IMService.succeed(callback);
    }
}
