/*
 * Tests the group chat screen end to end: history and its paging, blocked input for a removed
 * member or a dissolved group, text and mentions, group tips, voice recording and playback, the
 * message menu, and taps that start other screens. Each test creates accounts and a group through
 * GroupListsTest.group and fills the history with say(). Results are read from the rendered
 * XRecyclerView rows and from each user's IMService message store under "group_" plus the group
 * id. chat() idles the main looper before it opens the screen, so the history and unread counts
 * include every event so far.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.ChatScreenTest.touch;
import static com.example.lianpaienglish.GroupListsTest.group;
import static com.example.lianpaienglish.GroupListsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatSettingActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.util.MD5;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.GroupApi;
import backend.Store;

/** A group chat: opening it, its history, sending text and voice, the message menu, and where its taps lead. */
public class GroupChatTest extends AppTestCase {

    /** A member sends a text to the group, as the app's chat screen posts it. */
    static void say(String user, String gid, String text) {
        // The message goes through the same backend endpoint the chat screen posts to, and it then
        // shows up in every member's IMService store.
        post("http://test.backend.example/tencent/group/sendGroupMessage", "cus_id", user, "group_id", gid, "msg", text);
    }

    /** A user's copy of the group's last message. */
    static V2TIMMessage last(String user, String gid) {
        List<V2TIMMessage> all = IMService.getMessages(user, "group_" + gid);
        // This takes the final entry of the user's own copy of the conversation; an empty
        // conversation throws IndexOutOfBoundsException here.
        return all.get(all.size() - 1);
    }

    /** Opens the group's chat once the IM events so far have reached the app (as they do live on a device). */
    static GroupChatActivity chat(String gid, String name) {
        // Without this idle step, IM callbacks still queued on the main looper could reach the
        // screen after it has already loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return open(GroupChatActivity.class, "id", gid, "name", name);
    }

    @Test
    public void opensWithTitleAndReadHistoryPullsOlderAndShowsMembersMessagesLive() {
        String me = signIn("13844440001");
        String owner = account("13844440002");
        String gid = group(owner, "英语角", me);
        for (int i = 1; i <= 25; i++) {
            // Along with the invite tip, there are 26 messages in the group.
            say(owner, gid, "消息" + i);
        }
        assertEquals(25, IMService.getUnreadCount(me, "group_" + gid));
        GroupChatActivity chat = chat(gid, "英语角");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        // The first load shows the latest 20 messages: 25 − 20 + 1 gives 消息6 as the first row and
        // 消息25 as the last. Opening the chat clears the 25 unread messages.
        waitUntil("the latest 20", () -> rows(list) == 20);
        assertEquals("英语角", text(chat, R.id.tv_chat_group_name));
        assertEquals("消息6\n", textOf(row(list, 0).findViewById(R.id.tv_chat_content)));
        assertEquals("消息25\n", textOf(row(list, 19).findViewById(R.id.tv_chat_content)));
        assertEquals(0, IMService.getUnreadCount(me, "group_" + gid));
        assertFalse(chat.isOver);

        list.scrollToPosition(0);
        // A pull from the top loads the 6 older entries, which are 消息1 to 消息5 plus the invite tip,
        // for 26 rows, with the tip first.
        list.refresh();
        waitUntil("the older messages", () -> rows(list) == 26);
        assertEquals("群主邀请" + me + "加入群聊\n", textOf(row(list, 0)));

        say(owner, gid, "新消息");
        waitUntil("the new message", () -> textOf(row(list, rows(list) - 1)).contains("新消息"));
        // A message that arrives while the chat is open is shown without raising the unread count.
        assertEquals(0, IMService.getUnreadCount(me, "group_" + gid));

        // Without a name extra, the screen fetches the group's name itself.
        GroupChatActivity unnamed = open(GroupChatActivity.class, "id", gid);
        waitUntil("the group's name", () -> text(unnamed, R.id.tv_chat_group_name).equals("英语角"));
    }

    @Test
    public void aRemovedMemberOrADissolvedGroupClosesTheInput() {
        String me = signIn("13844440003");
        String owner = account("13844440004");
        String gid = group(owner, "英语角", me);
        // The kick is posted directly, so the test builds the sign itself: the MD5 of cus_id,
        // members and the owner's token from Store, joined in this order.
        post("https://api.example/tencent/group/kickGroup", "cus_id", owner, "group_id", gid, "members", me, "sign",
                MD5.md5("cus_id=" + owner + "&members=" + me + "&token=" + Store.account(Long.parseLong(owner)).token));
        GroupChatActivity chat = chat(gid, "英语角");
        waitUntil("the check", () -> chat.isOver);
        assertEquals("已被移出群聊！", toast());
        ((EditText) chat.findViewById(R.id.ed_input_group_text_msg)).setText("还在吗");
        click(chat.findViewById(R.id.iv_group_send_msg));
        // After the check, sending, the more button and the voice toggle all stop at the same
        // toast. No screen is started, the text box stays visible, and the kick tip remains the
        // group's last message.
        click(chat.findViewById(R.id.rl_chat_group_more));
        click(chat.findViewById(R.id.iv_group_is_text_or_voice));
        run(500);
        assertEquals("已被移出群聊！", toast());
        assertEquals(null, nextStarted());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.ed_input_group_text_msg).getVisibility());
        assertEquals(V2TIMElem.V2TIM_ELEM_TYPE_GROUP_TIPS, last(owner, gid).getElemType()); // the kick, nothing after it

        String gone = group(owner, "口语群", me);
        // The group is dissolved on the backend directly, so the screen learns of it only through
        // its own check when it opens.
        GroupApi.dismiss(GroupApi.find(gone));
        GroupChatActivity dissolved = open(GroupChatActivity.class, "id", gone);
        waitUntil("the check", () -> dissolved.isOver);
        assertEquals("群聊已解散", toast());
        click(dissolved.findViewById(R.id.rl_chat_group_more));
        assertEquals(null, nextStarted());
    }

    @Test
    public void sendsTextAndMentionsAMemberByLongPressingTheAvatar() {
        String me = signIn("13844440005");
        String owner = account("13844440006");
        String gid = group(owner, "英语角", me);
        say(owner, gid, "Hello");
        GroupChatActivity chat = chat(gid, "英语角");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        waitUntil("the history", () -> rows(list) == 2);
        EditText input = chat.findViewById(R.id.ed_input_group_text_msg);
        View send = chat.findViewById(R.id.iv_group_send_msg);
        // The send button stays disabled while the box is empty.
        assertFalse(send.isEnabled());
        input.setText("大家好");
        assertTrue(send.isEnabled());
        click(send);
        waitUntil("my message", () -> rows(list) == 3);
        assertEquals("大家好\n", textOf(row(list, 2).findViewById(R.id.tv_my_chat_content)));
        assertEquals("", input.getText().toString());
        assertEquals("大家好", last(owner, gid).getTextElem().getText());

        // Row 0 is the invite tip, and row 1 is the owner's Hello. Long-pressing that avatar
        // writes @ and the owner's id into the box.
        row(list, 1).findViewById(R.id.iv_chat_screen_head).performLongClick();
        assertEquals("@" + owner, input.getText().toString());
        input.append("你好");
        click(send);
        waitUntil("the mention", () -> rows(list) == 4);
        assertEquals("@" + owner + "你好", last(owner, gid).getTextElem().getText());
    }

    @Test
    public void mentionsSendTheIdsOfTheMembersStillMentioned() {
        String me = signIn("13844440014");
        String owner = account("13844440015");
        String tom = account("13844440016");
        String gid = group(owner, "英语角", me, tom);
        say(owner, gid, "Hello");
        say(tom, gid, "Hi");
        GroupChatActivity chat = chat(gid, "英语角");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        waitUntil("the history", () -> rows(list) == 3);
        EditText input = chat.findViewById(R.id.ed_input_group_text_msg);
        // Typing one character and deleting it leaves the box empty, as it would be after a user's
        // edit.
        input.setText("好");
        input.setText("");
        chat.hidePut(); // the keyboard is hidden
        row(list, 1).findViewById(R.id.iv_chat_screen_head).performLongClick();
        assertEquals("@" + owner, input.getText().toString());
        // Clearing the box drops the first mention. The mentions that follow are sent in the order
        // they were made, tom before owner, each id once.
        input.setText("");
        row(list, 2).findViewById(R.id.iv_chat_screen_head).performLongClick();
        row(list, 1).findViewById(R.id.iv_chat_screen_head).performLongClick();
        input.append("你好");
        click(chat.findViewById(R.id.iv_group_send_msg));
        waitUntil("the mention", () -> rows(list) == 4);
        assertEquals("@" + tom + "@" + owner + "你好", last(owner, gid).getTextElem().getText());
        // The request parameters are found in the app's log under the lianpai tag. reduce((a, b)
        // -> b) keeps the last sendGroupMessage entry, and get() fails if there is none.
        String sent = ShadowLog.getLogsForTag("lianpai").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("params") && m.contains("sendGroupMessage")).reduce((a, b) -> b).get();
        assertTrue(sent, sent.contains("tixing=@" + tom + ";@" + owner + ";"));
    }

    @Test
    public void groupTipsNameEveryMemberWhoJoinedAndWhoLeft() {
        String me = signIn("13844440017");
        String tom = account("13844440018");
        String ann = account("13844440019");
        String gid = group(me, "我的群", tom, ann);
        post("http://test.server.example/tencent/group/leaveGroup", "cus_id", tom, "group_id", gid);
        GroupChatActivity chat = chat(gid, "我的群");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        waitUntil("the tips", () -> rows(list) == 2);
        // One invite tip names both invited members, comma-separated, and a separate tip names the
        // member who left.
        assertEquals("群主邀请" + tom + "," + ann + "加入群聊\n", textOf(row(list, 0)));
        assertEquals(tom + "离开群\n", textOf(row(list, 1)));
    }

    @Test
    public void aFirstMessageInAnEmptyChatGetsATimeLineFirst() {
        String me = signIn("13844440007");
        // The group has only me, so its history starts empty.
        String gid = group(me, "我的群");
        GroupChatActivity chat = chat(gid, "我的群");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        ((EditText) chat.findViewById(R.id.ed_input_group_text_msg)).setText("第一句");
        click(chat.findViewById(R.id.iv_group_send_msg));
        waitUntil("the time and the message", () -> rows(list) == 2);
        List<V2TIMMessage> sent = IMService.getMessages(me, "group_" + gid);
        // The first message in an empty chat is preceded by a custom time element, rendered as an
        // HH:mm row.
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, sent.get(0).getElemType());
        assertTrue(textOf(row(list, 0)).matches("\\d\\d:\\d\\d\n"));
        assertEquals("第一句", sent.get(1).getTextElem().getText());
    }

    @Test
    public void recordsSendsAndPlaysAVoiceMessage() throws Exception {
        String me = signIn("13844440008");
        String owner = account("13844440009");
        String gid = group(owner, "英语角", me);
        GroupChatActivity chat = chat(gid, "英语角");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        waitUntil("the history", () -> rows(list) == 1);
        click(chat.findViewById(R.id.iv_group_is_text_or_voice));
        // Switching to voice needs the permissions granted below and mounted external storage;
        // until then, the toggle only toasts.
        assertEquals("请开启权限！", toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(chat.findViewById(R.id.iv_group_is_text_or_voice));
        View speak = chat.findViewById(R.id.button_group_press_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.ed_input_group_text_msg).getVisibility());

        touch(speak, MotionEvent.ACTION_DOWN, 10);
        // A press released straight away is too short to send.
        touch(speak, MotionEvent.ACTION_UP, 10);
        assertEquals("说话时间太短！", toast());
        touch(speak, MotionEvent.ACTION_DOWN, 150); // low on the button, released where pressed
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "mRecorder");
        // The toast is reset so the check below sees a new toast rather than the one from the
        // first short press.
        ShadowToast.reset();
        touch(speak, MotionEvent.ACTION_UP, 150);
        assertEquals("说话时间太短！", toast());
        // A press that is too short still releases the recorder.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState()); // the microphone is free

        touch(speak, MotionEvent.ACTION_DOWN, 10);
        byte[] voice = {1, 2, 3, 4, 5};
        String path = ReflectionHelpers.getField(chat, "mFilePath");
        // The shadow recorder writes no audio, so bytes are put into the file the screen records
        // into, to stand for the speech.
        Files.write(Paths.get(path), voice); // what the microphone recorded
        long start = System.currentTimeMillis();
        // The wait runs on real time: more than 1100 ms passes, which is over a second, before the
        // release.
        waitUntil("over a second of speech", () -> System.currentTimeMillis() - start > 1100);
        touch(speak, MotionEvent.ACTION_UP, 10);
        assertEquals("录音结束...", toast());
        waitUntil("my voice message", () -> rows(list) == 2);
        V2TIMMessage sent = last(owner, gid);
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, sent.getElemType());
        // The voice row ends with a " mark after its length.
        assertTrue(textOf(row(list, 1)).endsWith("\"\n"));

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The media info provider gives every source a 1000 ms length, so the shadow player can
        // prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(row(list, 1).findViewById(R.id.item_chat_two_view));
        waitUntil("the player", () -> !players.isEmpty());
        String url = shadowOf(players.get(players.size() - 1)).getSourceUri().toString();
        assertTrue(url.startsWith("https://test.backend.example/voice/"));
        // Downloading the played URL returns the five bytes written earlier, which shows the
        // recorded file was uploaded and served back.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }
    }

    @Test
    public void longPressCopiesAMessageAndRecallsMyOwn() {
        String me = signIn("13844440010");
        String owner = account("13844440011");
        String gid = group(owner, "英语角", me);
        say(owner, gid, "早上好");
        say(me, gid, "发错了");
        GroupChatActivity chat = chat(gid, "英语角");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        waitUntil("the history", () -> rows(list) == 3);

        row(list, 1).findViewById(R.id.rl_chat_screen_opposite).performLongClick();
        // Recall is hidden on other members' messages, but copy still works.
        assertEquals(View.GONE, popupItem(R.id.tv_chat_recall).getVisibility());
        click(popupItem(R.id.tv_chat_copy));
        assertEquals("复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("早上好", clipboard.getText().toString());

        row(list, 2).findViewById(R.id.item_chat_two_view).performLongClick();
        click(popupItem(R.id.tv_chat_recall));
        waitUntil("recalled", () -> textOf(row(list, 2)).equals("你撤回一条消息\n"));
        // The owner's copy of my recalled message is marked locally revoked, and my view replaces
        // it with a recall notice.
        assertEquals(V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED, last(owner, gid).getStatus());
    }

    @Test
    public void anAvatarOpensTheMembersProfileAndTheMoreButtonTheSettings() {
        String me = signIn("13844440012");
        String owner = account("13844440013");
        String gid = group(owner, "英语角", me);
        say(owner, gid, "Hi");
        GroupChatActivity chat = chat(gid, "英语角");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        waitUntil("the history", () -> rows(list) == 2);
        // Row 1 is the owner's message, and tapping its avatar opens the owner's profile.
        click(row(list, 1).findViewById(R.id.iv_chat_screen_head));
        Intent profile = nextStarted();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(owner, profile.getStringExtra("id"));
        click(chat.findViewById(R.id.rl_chat_group_more));
        Intent settings = nextStarted();
        assertEquals(GroupChatSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(gid, settings.getStringExtra("id"));
    }
}
