package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.Friend.PersonalActivity;
import com.example.lianpaienglish.Activity.Home.ChatScreenActivity;
import com.example.lianpaienglish.Activity.Home.ChatSettingActivity;
import com.example.lianpaienglish.Activity.Home.NickNameActivity;
import com.example.lianpaienglish.Activity.Home.ReportActivity;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.FriendApi;
import backend.PrepareApi;

/** The one-to-one chat: history, live messages, sending text and voice, the bubble menu, and the chat settings. */
public class ChatScreenTest extends AppTestCase {

    static ChatScreenActivity chat(String peer, String name) {
        return open(ChatScreenActivity.class, "id", peer, "name", name);
    }

    /** The text of a message row, scrolled into view. */
    static String row(RecyclerView list, int position) {
        list.scrollToPosition(position + 1);
        run(50);
        return ConversationListTest.row(list, position);
    }

    static View rowView(RecyclerView list, int position, int id) {
        row(list, position);
        return list.findViewHolderForAdapterPosition(position + 1).itemView.findViewById(id);
    }

    /** A finger's touch on the view, then the app runs a moment. */
    static void touch(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
        run(50);
    }

    @Test
    public void opensWithTheLatestHistoryAndPullsOlderMessages() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        for (int i = 1; i <= 25; i++) {
            ConversationListTest.say(bob, me, "消息" + i);
        }
        ChatScreenActivity chat = chat(bob, "Bob");
        RecyclerView list = chat.findViewById(R.id.xr_chat_screen);
        waitUntil("the history", () -> rows(list) == 20);
        assertEquals("Bob", textOf(chat.findViewById(R.id.tv_chat_people_name)).trim());
        assertTrue(row(list, 19).contains("消息25"));
        assertTrue(row(list, 0).contains("消息6"));
        assertEquals(0, IMService.getUnreadCount(me, "c2c_" + bob));

        ((XRecyclerView) list).refresh();
        waitUntil("the older messages", () -> rows(list) == 25);
        assertTrue(row(list, 0).contains("消息1\n"));
        assertTrue(row(list, 24).contains("消息25"));
    }

    @Test
    public void sendsTextAfterATimeLineAndReceivesLive() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        ChatScreenActivity chat = chat(bob, "Bob");
        RecyclerView list = chat.findViewById(R.id.xr_chat_screen);
        EditText input = chat.findViewById(R.id.ed_input_text_msg);
        View send = chat.findViewById(R.id.iv_send_msg);
        assertFalse(send.isEnabled());
        input.setText("你好");
        assertTrue(send.isEnabled());
        click(send);
        waitUntil("my message", () -> rows(list) == 2 && row(list, 1).contains("你好"));
        assertEquals("", input.getText().toString());
        assertTrue(row(list, 0), row(list, 0).matches("(?s)\\s*\\d\\d:\\d\\d\\s*"));
        List<V2TIMMessage> bobs = IMService.getMessages(bob, "c2c_" + me);
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, bobs.get(0).getElemType());
        assertEquals("你好", bobs.get(1).getTextElem().getText());
        assertEquals("the Chinese sentence is collected for me", "你好",
                PrepareApi.sentences(Long.parseLong(me)).get(0).content);

        ConversationListTest.say(bob, me, "收到");
        waitUntil("Bob's answer", () -> rows(list) == 3 && row(list, 2).contains("收到"));
        input.setText("再见");
        click(send);
        waitUntil("my second message", () -> rows(list) == 4 && row(list, 3).contains("再见"));
        assertEquals("no second time line within 12 minutes", 4, IMService.getMessages(bob, "c2c_" + me).size());

        post(FriendsTest.HOST + "/tencent/user/setBlack", "cus_id", bob, "friend_id", me, "isBlack", "true");
        input.setText("还在吗");
        click(send);
        waitUntil("the refusal", () -> "消息已发出，但被对方拒收了".equals(toast()));
        assertEquals(4, IMService.getMessages(bob, "c2c_" + me).size());
    }

    @Test
    public void bubbleMenuCopiesAndRecallsAvatarOpensProfileAndSettingsOpen() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        ConversationListTest.say(bob, me, "在吗");
        ConversationListTest.say(me, bob, "我在");
        ChatScreenActivity chat = chat(bob, "Bob");
        RecyclerView list = chat.findViewById(R.id.xr_chat_screen);
        waitUntil("the messages", () -> rows(list) == 2);

        rowView(list, 0, R.id.rl_chat_screen_opposite).performLongClick();
        assertEquals(View.GONE, popupItem(R.id.tv_chat_recall).getVisibility());
        rowView(list, 1, R.id.item_chat_two_view).performLongClick();
        assertEquals(View.VISIBLE, popupItem(R.id.tv_chat_recall).getVisibility());
        click(popupItem(R.id.tv_chat_copy));
        assertEquals("复制成功", toast());
        assertEquals("我在", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        click(popupItem(R.id.tv_chat_recall));
        waitUntil("the recall", () -> rows(list) == 1);
        assertEquals(V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED, IMService.getMessages(bob, "c2c_" + me).get(1).getStatus());

        click(rowView(list, 0, R.id.iv_chat_screen_head));
        Intent profile = nextStarted();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getStringExtra("id"));
        click(chat.findViewById(R.id.rl_chat_screen_more));
        Intent settings = nextStarted();
        assertEquals(ChatSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(bob, settings.getStringExtra("id"));
        assertEquals("Bob", settings.getStringExtra("name"));
    }

    @Test
    public void recordsAVoiceAndSendsIt() throws Exception {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChatScreenActivity chat = chat(bob, "Bob");
        RecyclerView list = chat.findViewById(R.id.xr_chat_screen);
        click(chat.findViewById(R.id.iv_is_text_or_voice));
        View speak = chat.findViewById(R.id.button_press_speak);
        assertEquals(View.VISIBLE, speak.getVisibility());

        touch(speak, MotionEvent.ACTION_DOWN, 10);
        touch(speak, MotionEvent.ACTION_UP, 10);
        assertEquals("说话时间太短！", toast());

        touch(speak, MotionEvent.ACTION_DOWN, 10);
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "mRecorder");
        File recording = new File(shadowOf(recorder).getOutputPath());
        Files.write(recording.toPath(), new byte[]{1, 2, 3, 4}); // what the microphone gives
        long start = System.currentTimeMillis();
        waitUntil("two seconds of speech", () -> System.currentTimeMillis() - start > 2100);
        touch(speak, MotionEvent.ACTION_UP, 10);
        waitUntil("the voice message", () -> rows(list) == 2 && row(list, 1).contains("2\""));
        V2TIMMessage voice = IMService.getMessages(bob, "c2c_" + me).get(1);
        assertEquals(V2TIMMessage.V2TIM_ELEM_TYPE_SOUND, voice.getElemType());
        assertEquals(2000, voice.getSoundElem().getDuration());
    }

    @Test
    public void aPressLowOnTheButtonIsNoCancelAndAShortOneFreesTheMicrophone() {
        signIn("13800000001");
        String bob = account("13800000002");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ChatScreenActivity chat = chat(bob, "Bob");
        click(chat.findViewById(R.id.iv_is_text_or_voice));
        View speak = chat.findViewById(R.id.button_press_speak);
        touch(speak, MotionEvent.ACTION_DOWN, 150); // no slide: the finger is lifted where it was put down
        touch(speak, MotionEvent.ACTION_UP, 150);
        assertEquals("说话时间太短！", toast());

        touch(speak, MotionEvent.ACTION_DOWN, 10);
        MediaRecorder recorder = ReflectionHelpers.getField(chat, "mRecorder");
        touch(speak, MotionEvent.ACTION_UP, 10);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void aFailedSendLeavesTheSendButtonWorking() {
        signIn("13800000001");
        String bob = account("13800000002");
        BackendServer.fail("/tencent/chat/sendMessageByText", true);
        ChatScreenActivity chat = chat(bob, "Bob");
        View send = chat.findViewById(R.id.iv_send_msg);
        ((EditText) chat.findViewById(R.id.ed_input_text_msg)).setText("你好");
        click(send);
        settle();
        assertTrue(send.isClickable());
    }

    @Test
    public void openedWithoutAPeerItStartsTheAppAndCloses() {
        signIn("13800000001");
        ActivityController<ChatScreenActivity> screen = Robolectric.buildActivity(ChatScreenActivity.class).create();
        if (screen.get().isFinishing()) { // as Android goes on after onCreate
            screen.destroy();
        } else {
            screen.start().resume();
        }
        assertTrue(screen.get().isDestroyed());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), nextStarted().getComponent().getPackageName());
    }

    @Test
    public void aRemarkTheServerRefusesIsNotShownAsSaved() {
        signIn("13800000001");
        String bob = account("13800000002"); // not a friend
        NickNameActivity nick = open(NickNameActivity.class, "id", bob, "name", "");
        ((EditText) nick.findViewById(R.id.ed_nickname)).setText("老张");
        click(nick.findViewById(R.id.button_nickname_save));
        waitUntil("the refusal", () -> "对方不是你的好友".equals(toast()));
        run(2500);
        assertFalse(nick.isFinishing());
    }

    @Test
    public void playsAVoiceOnTheEarpieceOrTheSpeakerBySetting() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        IMService.sendC2CSound(bob, me, "7.aac", 3);
        Uri url = Uri.parse("https://chat-server.example/voice/7.aac");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), url),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ChatScreenActivity chat = chat(bob, "Bob");
        RecyclerView list = chat.findViewById(R.id.xr_chat_screen);
        waitUntil("the voice", () -> rows(list) == 1 && row(list, 0).contains("3\""));
        AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);

        click(rowView(list, 0, R.id.rl_chat_screen_opposite));
        waitUntil("playing", () -> players.stream().anyMatch(p -> url.equals(shadowOf(p).getSourceUri()) && p.isPlaying()));
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        SharedPreferencesUtils.put("setting_voiceid=" + me, false);
        players.clear();
        click(rowView(list, 0, R.id.rl_chat_screen_opposite));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        waitUntil("playing again", () -> players.stream().anyMatch(p -> url.equals(shadowOf(p).getSourceUri()) && p.isPlaying()));
    }

    @Test
    public void settingsSwitchNoDisturbCollectBlacklistAndRemark() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        post(FriendsTest.HOST + "/yunxin/user/addFriend", "cus_id", me, "friend_id", bob);
        ChatSettingActivity settings = open(ChatSettingActivity.class, "id", bob, "name", "Bob");
        waitUntil("the remark row", () -> textOf(settings.findViewById(R.id.tv_nick_name)).trim().equals("未设置"));

        Switch noDisturb = settings.findViewById(R.id.switch_no_disturbing);
        noDisturb.setPressed(true);
        click(noDisturb);
        waitUntil("no-disturb", () -> "设置了消息免打扰".equals(toast()));
        assertEquals(2, IMService.getC2CReceiveOpt(me, bob));
        Switch collect = settings.findViewById(R.id.switch_gather);
        assertTrue(collect.isChecked());
        collect.setPressed(true);
        click(collect);
        waitUntil("collect off", () -> !FriendApi.collects(Long.parseLong(me), Long.parseLong(bob)));

        click(settings.findViewById(R.id.chat_setting_black_relayout));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确认将Bob拉黑吗？"));
        FriendsTest.confirm();
        waitUntil("blacklisted", () -> IMService.getBlackList(me).contains(bob));
        assertTrue(((Switch) settings.findViewById(R.id.switch_blacklist)).isChecked());
        click(settings.findViewById(R.id.chat_setting_black_relayout));
        waitUntil("off the blacklist", () -> !IMService.getBlackList(me).contains(bob));

        click(settings.findViewById(R.id.ll_change_nick_name));
        Intent remark = shadowOf(settings).getNextStartedActivityForResult().intent;
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class, remark).setup().get();
        ((EditText) nick.findViewById(R.id.ed_nickname)).setText("老张");
        click(nick.findViewById(R.id.button_nickname_save));
        waitUntil("the remark saved", nick::isFinishing);
        shadowOf(settings).receiveResult(remark, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
        assertEquals("老张", textOf(settings.findViewById(R.id.tv_nick_name)).trim());
        assertEquals("老张", IMService.getFriendRemark(me, bob));
    }

    @Test
    public void settingsClearHistoryThenDeleteTheFriend() {
        String me = signIn("13800000001");
        String bob = account("13800000002");
        post(FriendsTest.HOST + "/yunxin/user/addFriend", "cus_id", me, "friend_id", bob);
        ConversationListTest.say(bob, me, "你好");
        ChatScreenActivity chat = chat(bob, "Bob");
        RecyclerView list = chat.findViewById(R.id.xr_chat_screen);
        waitUntil("the message", () -> rows(list) == 1);
        ChatSettingActivity settings = open(ChatSettingActivity.class, "id", bob, "name", "Bob");

        click(settings.findViewById(R.id.rl_del_chat_record));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定清空聊天记录？"));
        FriendsTest.confirm();
        waitUntil("the history cleared", () -> rows(list) == 0);
        assertTrue(IMService.getMessages(me, "c2c_" + bob).isEmpty());

        click(settings.findViewById(R.id.rl_report));
        assertEquals(ReportActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(settings.findViewById(R.id.button_del_friend));
        assertTrue(textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定删除该好友吗？"));
        FriendsTest.confirm();
        waitUntil("the friend deleted", () -> settings.isFinishing() && chat.isFinishing());
        assertFalse(IMService.getFriends(me).contains(bob));
        assertFalse(IMService.getFriends(bob).contains(me));
    }

    @Test
    public void settingsOfMyOwnChatHideTheFriendRows() {
        String me = signIn("13800000001");
        ChatSettingActivity settings = open(ChatSettingActivity.class, "id", me, "name", me);
        for (int id : new int[]{R.id.activity_chat_setting_memo_relayout, R.id.chat_setting_black_relayout,
                R.id.activity_chat_setting_ignore_relayout, R.id.rl_report, R.id.button_del_friend}) {
            assertEquals(View.GONE, settings.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_del_chat_record).getVisibility());
    }
}
