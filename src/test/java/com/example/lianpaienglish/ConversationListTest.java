package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.tencent.imsdk.v2.IMService;

import org.junit.Test;

import java.util.Arrays;

/** The Chat tab's conversation list (page 0 of MainActivity) and its "+" menu. */
public class ConversationListTest extends AppTestCase {

    static final String SEND = "http://test.server.example/tencent/chat/sendMessageByText";

    /** Text of the list's row (adapter position), one line per visible text. */
    static String row(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position + 1); // after the refresh row
        return h == null || h.itemView.getVisibility() != View.VISIBLE ? "" : textOf(h.itemView);
    }

    static void say(String from, String to, String text) {
        post(SEND, "cus_id", from, "to_id", to, "msg", text);
    }

    @Test
    public void listShowsSystemRowThenConversationsNewestFirstAndUpdatesLive() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        String carol = account("13800000003");
        say(bob, me, "你好");
        IMService.createGroup("g1", carol, "英语角", null, null, Arrays.asList(me));
        IMService.sendGroupText(carol, "g1", "大家好");
        say(carol, me, "在吗");
        IMService.setC2CReceiveOpt(me, carol, 2);

        MainActivity main = open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.xr_chat_list);
        waitUntil("the conversations", () -> row(list, 3).contains("你好"));
        assertTrue(row(list, 0), row(list, 0).contains("系统消息"));
        assertTrue(row(list, 1), row(list, 1).contains(carol) && row(list, 1).contains("在吗") && row(list, 1).contains("免打扰"));
        assertTrue(row(list, 2), row(list, 2).contains("英语角") && row(list, 2).contains("大家好") && row(list, 2).contains("1\n"));
        assertTrue(row(list, 3), row(list, 3).contains(bob) && row(list, 3).contains("1\n") && row(list, 3).matches("(?s).*\\d\\d:\\d\\d.*"));

        say(bob, me, "收到请回复");
        waitUntil("the new message on top", () -> row(list, 1).contains("收到请回复"));
        assertTrue(row(list, 1), row(list, 1).contains("2\n"));

        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // bob, now first after the system row
        Intent chat = nextStarted();
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(bob, chat.getStringExtra("id"));
    }
}
