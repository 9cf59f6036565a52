/*
 * Drives the chat tab's conversation list through Robolectric. Each test seeds accounts, direct
 * texts, groups or system notices through the backend and IMService, opens MainActivity, and waits
 * for the list to show that state. It then acts on rows and checks both the row text and the
 * stored state. The list's adapter has a refresh row at position 0, so row() and longPressThen()
 * add one to every logical position; logical row 0 is the system-message row and conversations
 * follow. The plus-menu test checks that each menu item starts its screen and closes the menu.
 */
package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.example.lianpaienglish.Activity.Group.BuildGroupActivity;
import com.example.lianpaienglish.Activity.Home.AddressBookActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Fragment.FriendFragment;
import com.example.lianpaienglish.Fragment.GroupFragment;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.tencent.imsdk.v2.IMService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.FriendApi;

/** The Chat tab's conversation list (page 0 of MainActivity) and its "+" menu. */
public class ConversationListTest extends AppTestCase {

    /**
     * Endpoint that say() posts to; in these tests a text sent there shows up as a conversation
     * for the receiver.
     */
    static final String SEND = "http://test.server.example/tencent/chat/sendMessageByText";

    /** Text of the list's row (adapter position), one line per visible text. */
    static String row(RecyclerView list, int position) {
        // The adapter position is the logical position plus one. For example, row(list, 0), the
        // system row, reads holder 1. The holder is null while that position is not laid out.
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position + 1); // after the refresh row
        // A missing or hidden row reads as an empty string instead of failing. This lets a wait
        // poll for a row to appear, or to vanish, as the deleted system row does.
        return h == null || h.itemView.getVisibility() != View.VISIBLE ? "" : textOf(h.itemView);
    }

    /** Long-presses a row and taps an item of the popup that opens. */
    static void longPressThen(RecyclerView list, int position, int item) {
        // Uses the same +1 offset as row(). The holder is used directly, so callers first wait
        // until the row shows.
        list.findViewHolderForAdapterPosition(position + 1).itemView.performLongClick();
        click(popupItem(item));
    }

    /**
     * Posts a text with cus_id as the sender, to_id as the receiver and msg as the body.
     */
    static void say(String from, String to, String text) {
        post(SEND, "cus_id", from, "to_id", to, "msg", text);
    }

    @Test
    public void listShowsSystemRowThenConversationsNewestFirstAndUpdatesLive() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        String carol = account("13800000003");
        // The seeding order decides the newest-first layout asserted below: carol's direct text is
        // newest (logical row 1), then the group (row 2), then bob (row 3).
        say(bob, me, "你好");
        IMService.createGroup("g1", carol, "英语角", null, null, Arrays.asList(me));
        IMService.sendGroupText(carol, "g1", "大家好");
        say(carol, me, "在吗");
        // Receive option 2 is the value the mute action stores in the long-press test, so carol's
        // row should carry the mute label.
        IMService.setC2CReceiveOpt(me, carol, 2);

        MainActivity main = open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.xr_chat_list);
        // Bob's is the oldest conversation, so once his text is at logical row 3 all four rows are
        // there.
        waitUntil("the conversations", () -> row(list, 3).contains("你好"));
        assertTrue(row(list, 0), row(list, 0).contains("系统消息"));
        assertTrue(row(list, 1), row(list, 1).contains(carol) && row(list, 1).contains("在吗") && row(list, 1).contains("免打扰"));
        // An unread count of 1 appears in the row text as "1" followed by a line break, hence the
        // "1\n" match. Bob's row must also carry an HH:mm time.
        assertTrue(row(list, 2), row(list, 2).contains("英语角") && row(list, 2).contains("大家好") && row(list, 2).contains("1\n"));
        assertTrue(row(list, 3), row(list, 3).contains(bob) && row(list, 3).contains("1\n") && row(list, 3).matches("(?s).*\\d\\d:\\d\\d.*"));

        // A newer text from bob moves his conversation above carol's and raises his unread count
        // to 2.
        say(bob, me, "收到请回复");
        waitUntil("the new message on top", () -> row(list, 1).contains("收到请回复"));
        assertTrue(row(list, 1), row(list, 1).contains("2\n"));

        // Adapter position 2 is logical row 1.
        list.findViewHolderForAdapterPosition(2).itemView.performClick(); // bob, now first after the system row
        Intent chat = nextStarted();
        assertEquals(ChatScreenActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the peer's account in the extra named id.
        assertEquals(bob, chat.getStringExtra("id"));
    }

    @Test
    public void longPressMutesUnmutesAndDeletesAConversationAndDeletesTheSystemRow() throws Exception {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        say(bob, me, "你好");
        // The system notice gives the system row an unread count of 1, which the wait below checks
        // together with bob's row.
        FriendApi.systemMessage(Long.parseLong(me), "系统通知：欢迎使用");
        MainActivity main = open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.xr_chat_list);
        waitUntil("the rows", () -> row(list, 1).contains("你好") && row(list, 0).contains("1\n"));

        // The mute item toggles. The first tap stores receive option 2 and the second stores 0,
        // each with its own toast.
        longPressThen(list, 1, R.id.tv_chat_disturbing);
        waitUntil("muted", () -> row(list, 1).contains("免打扰") && "设置了消息免打扰".equals(toast()));
        assertEquals(2, IMService.getC2CReceiveOpt(me, bob));
        longPressThen(list, 1, R.id.tv_chat_disturbing);
        waitUntil("unmuted", () -> !row(list, 1).contains("免打扰") && "取消消息免打扰".equals(toast()));
        assertEquals(0, IMService.getC2CReceiveOpt(me, bob));

        longPressThen(list, 1, R.id.tv_chat_del);
        waitUntil("the conversation gone", () -> !row(list, 1).contains(bob));
        // Deleting a conversation also empties its stored messages. The conversation key is "c2c_"
        // plus the peer id.
        assertTrue(IMService.getMessages(me, "c2c_" + bob).isEmpty());

        // Deleting the system row sets a per-user preference flag, and the backend's home-message
        // query then reports showMessage false.
        longPressThen(list, 0, R.id.tv_chat_del);
        waitUntil("the system row gone", () -> row(list, 0).isEmpty());
        assertEquals(true, SharedPreferencesUtils.get("home_systemid=" + me, false));
        assertFalse(post("http://test.server.example/system/getHomeMessage", "cus_id", me)
                .getJSONObject("data").getBoolean("showMessage"));
    }

    @Test
    public void deletingAConversationAsTheListChangesClearsThatConversationOnly() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        String carol = account("13800000003");
        String dave = account("13800000004");
        say(bob, me, "你好");
        say(carol, me, "在吗");
        MainActivity main = open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.xr_chat_list);
        waitUntil("the rows", () -> row(list, 2).contains("你好"));
        // Adapter position 3 is logical row 2, which is bob's, because carol wrote after him.
        list.findViewHolderForAdapterPosition(3).itemView.performLongClick(); // Bob's row
        // Idling the main looper lets the long-press popup show before the list changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Dave's message arrives while the popup is open. Dave then takes the top row and the
        // other rows shift down.
        IMService.sendC2CText(dave, me, "喂"); // a message comes in: the list is read again
        // Only one queued task runs, so the reload is under way when the delete is tapped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        click(popupItem(R.id.tv_chat_del));
        waitUntil("Bob's conversation gone", () -> !textOf(list).contains(bob));
        // Carol's single message is still stored, so the delete reached bob's conversation and not
        // the row that moved into his place.
        assertEquals(1, IMService.getMessages(me, "c2c_" + carol).size());
    }

    @Test
    public void changesComingTogetherListEachConversationOnce() {
        String me = signIn("13800000001");
        // The senders are "900" plus i for i from 0 to 100. These are 101 distinct ids, so there
        // are 101 conversations.
        for (int i = 0; i <= 100; i++) {
            IMService.sendC2CText("900" + i, me, "你好");
        }
        MainActivity main = open(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.xr_chat_list);
        // The wait counts 101 rows: the system row plus the first 100 conversations.
        waitUntil("the system row and the first 100", () -> rows(list) == 101);
        // Sender "9000" (i = 0) already has a conversation. A second message from it must update
        // that row, not add one, so the count stays 101.
        IMService.sendC2CText("9000", me, "在吗");
        settle();
        assertEquals(101, rows(list));
    }

    @Test
    public void plusMenuOpensFriendSquareGroupsBuildGroupAndContacts() {
        signIn("13800000001");
        MainActivity main = open(MainActivity.class);
        // The arrays run in parallel: item i should start screens[i].
        int[] items = {R.id.ll_add_friend, R.id.ll_add_group, R.id.ll_build_group, R.id.ll_address_book};
        Class<?>[] screens = {FriendFragment.class, GroupFragment.class, BuildGroupActivity.class, AddressBookActivity.class};
        for (int i = 0; i < items.length; i++) {
            // The menu is opened again on each pass because each pick is expected to close it.
            click(main.findViewById(R.id.iv_chat_more));
            Dialog menu = ShadowDialog.getLatestDialog();
            click(menu.findViewById(items[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            assertFalse(menu.isShowing());
        }
    }
}
