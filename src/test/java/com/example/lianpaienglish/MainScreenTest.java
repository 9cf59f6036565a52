/*
 * End-to-end Robolectric tests of the main screen against the test backend, driven through
 * AppTestCase helpers such as signIn, open, post and waitUntil. Each test seeds state through the
 * backend APIs or Store and then opens MainActivity. It then polls until asynchronous effects show
 * up in shared preferences, views, dialogs, toasts or started intents. The private helpers at the
 * end build shared preconditions: mounted storage with granted permissions, a loaded joined-group
 * list, and a group chat created but left in the background.
 */
package com.example.lianpaienglish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Fragment.GroupFragment;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import backend.GroupApi;
import backend.PrepareApi;
import backend.Store;

/** The main screen after login: the sync with the backend, the tabs, the update, group events and the unread badge. */
public class MainScreenTest extends AppTestCase {

    @Test
    public void afterLoginTheMainScreenLogsInToImAndSyncsWithTheBackend() {
        String me = signIn("13900000001");
        // Logging out first means the login-user check further down can only pass if the main
        // screen logs in to IM by itself.
        V2TIMManager.getInstance().logout(null);
        // Sets the server-side flag that the home-info sync is expected to copy into the
        // setting_voiceid preference.
        post("http://test.server.example/tencent/changePlayReceiver", "cus_id", me, "collect", "false");
        // Another account creates the group with this user as a member, so the memo sync has a
        // group to store a memo for.
        long gid = GroupApi.create(Long.parseLong(account("13900000009")), "英语角", Collections.singletonList(Long.parseLong(me))).id;
        post("http://test.server.example/tencent/group/changeGroupMemo", "cus_id", me, "group_id", gid + "", "group_memo", "周末小组");
        // A collected sentence marked needStudy is what should make the study tab raise its
        // new-study dot.
        PrepareApi.collect(Long.parseLong(me), "我想学英语");
        post("http://test.server.example/collect/graspCollectStatus", "cus_id", me, "collect_id",
                PrepareApi.sentences(Long.parseLong(me)).get(0).collect_id + "", "needStudy", "true");
        MainActivity main = open(MainActivity.class);
        // The default read here is true, so an unset preference keeps waiting and only a synced
        // false ends the wait.
        waitUntil("the home info", () -> !(Boolean) SharedPreferencesUtils.get("setting_voiceid=" + me, true));
        // An empty update_time on the server means the screen has not yet reported this login.
        waitUntil("the login time", () -> !homeInfo(me).optString("update_time").isEmpty());
        // The memo is cached under a key joining "group_memo", the user id and the group id, with
        // no separators.
        waitUntil("the group memo", () -> "周末小组".equals(SharedPreferencesUtils.get("group_memo" + me + gid, "")));
        waitUntil("the new-study dot", () -> main.findViewById(R.id.tv_study_red).getVisibility() == View.VISIBLE);
        assertEquals(me, IMService.getLoginUser());

        Dialog tip = ShadowDialog.getLatestDialog(); // the first-run tip; no update at the same version
        assertTrue(textOf(tip.getWindow().getDecorView()).contains("语料还没开始收集"));
        click(tip.findViewById(R.id.dialog_tips_btn));
        assertFalse(tip.isShowing());
        // The permission request with code 998 is expected right after the tip is dismissed.
        assertEquals(998, shadowOf(main).getLastRequestedPermission().requestCode);
        open(MainActivity.class);
        // Reopening must not create a new dialog, so the latest dialog is still the same instance.
        assertEquals(tip, ShadowDialog.getLatestDialog()); // shown once
    }

    @Test
    public void tabsSwitchPagesAndShowTheirTipsOnce() {
        signIn("13900000002");
        MainActivity main = open(MainActivity.class);
        // Dismisses the first-run tip so that the next latest dialog is the prepare tab's tip.
        ShadowDialog.getLatestDialog().dismiss();
        click(main.findViewById(R.id.rl_prepare));
        // Pages are indexed 0 chat, 1 prepare, 2 study, 3 my; the selected tab turns red and the
        // rest turn grey.
        assertEquals(1, main.main_viewpager.getCurrentItem());
        assertEquals(Color.parseColor("#FF8F221B"), ((TextView) main.findViewById(R.id.tv_prepare)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF333333"), ((TextView) main.findViewById(R.id.tv_chat)).getCurrentTextColor());
        assertTrue(dialogText().contains("请在“聊天”开始语料的收集！"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_btn));

        click(main.findViewById(R.id.rl_study));
        assertEquals(2, main.main_viewpager.getCurrentItem());
        assertTrue(dialogText().contains("连派口语的学习内容需要符合学习者的思维"));
        // isDialogShow stays true while the study tip is open and is cleared by its button.
        assertTrue(main.isDialogShow);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tips_btn));
        assertFalse(main.isDialogShow);

        // Any tip shown again from here would replace this instance as the latest dialog.
        Dialog last = ShadowDialog.getLatestDialog();
        click(main.findViewById(R.id.rl_my));
        assertEquals(3, main.main_viewpager.getCurrentItem());
        click(main.findViewById(R.id.rl_prepare));
        click(main.findViewById(R.id.rl_study));
        click(main.findViewById(R.id.rl_chat));
        assertEquals(0, main.main_viewpager.getCurrentItem());
        assertEquals(last, ShadowDialog.getLatestDialog()); // each tip once

        // The "int" extra selects the starting page, here the My tab, and gives it the selected
        // colour.
        MainActivity atMy = open(MainActivity.class, "int", "3");
        assertEquals(3, atMy.main_viewpager.getCurrentItem());
        assertEquals(Color.parseColor("#FF8F221B"), ((TextView) atMy.findViewById(R.id.tv_my)).getCurrentTextColor());
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressAndInstalled() throws Exception {
        signIn("13900000003");
        // Mounted storage and these permissions let the download write into Download on external
        // storage.
        device();
        // Raising the served versionCode is what makes the update offer appear.
        Store.data().getAsJsonObject("version").addProperty("versionCode", 4);
        MainActivity main = open(MainActivity.class);
        // Polls for the dialog with a download button, so the first-run tip shown earlier cannot
        // satisfy the wait.
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_download) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(dialogText().contains("发现新版本"));
        offer.findViewById(R.id.tv_download).performClick();
        assertFalse(offer.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ProgressBar bar = progress.findViewById(R.id.update_progress);
        // The install intent is only started once the download has finished.
        waitUntil("the install screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over through the app's FileProvider content URI, not as a file path.
        assertEquals("content://com.example.lianpaienglish.fileProvider/download/lianpai.apk", install.getData().toString());
        assertFalse(progress.isShowing());
        // Checks for at least 99 rather than exactly 100, so a final reading of either value
        // passes.
        assertTrue(bar.getProgress() >= 99);
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/lianpai.apk");
        // The saved file must match the served APK byte for byte.
        try (InputStream served = new URL("http://test.server.example/apk/lianpai.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        // The newest broadcast carries the saved APK path in its apkpath extra.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(apk.getPath(), broadcasts.get(broadcasts.size() - 1).getStringExtra("apkpath"));
    }

    @Test
    public void aFailedDownloadSaysSoAndTheOfferCanBeDeclined() {
        signIn("13900000004");
        device();
        Store.data().getAsJsonObject("version").addProperty("versionCode", 4);
        // Points the download at a path where the test server is expected to have no file, so the
        // download fails.
        Store.data().getAsJsonObject("version").addProperty("download_url", "http://test.server.example/none/lianpai.apk");
        MainActivity main = open(MainActivity.class);
        waitUntil("the update dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_download) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        click(offer.findViewById(R.id.tv_cancel));
        assertFalse(offer.isShowing());
        // Declining is not remembered, so reopening the screen offers the update again.
        open(MainActivity.class);
        // Comparing against the declined dialog stops the old offer from ending the wait.
        waitUntil("the update dialog again", () -> ShadowDialog.getLatestDialog() != offer
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_download) != null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_download));
        waitUntil("the failure", () -> "网络连接断开，请检查网络".equals(toast()));
        // After the failure no install screen may be started.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void kickedFromAGroupClosesItsChatReloadsTheListAndAnInviteOpensItAgain() {
        String me = signIn("13900000005");
        long other = Long.parseLong(account("13900000006"));
        GroupApi.Group g = GroupApi.create(other, "口语群", Collections.singletonList(Long.parseLong(me)));
        String gid = String.valueOf(g.id);
        open(MainActivity.class);
        // The joined list must show its single group first, so that dropping to zero rows later
        // proves a reload.
        XRecyclerView joined = joinedList();
        GroupChatActivity chat = chat(gid, "口语群");

        GroupApi.remove(g, other, Collections.singletonList(Long.parseLong(me)));
        // Advances the looper long enough for the group event to reach the background chat.
        run(600);
        assertTrue(chat.isOver);
        // The kick is recorded as a local text message, which becomes the newest one in the
        // group's conversation.
        assertEquals("你已被移出群聊", GroupChatTest.last(me, gid).getTextElem().getText());
        waitUntil("the joined list reloaded", () -> rows(joined) == 0);

        // A re-add by the owner reopens the chat; the later self-join at the end shows the same
        // happens when the user adds itself.
        GroupApi.add(g, other, Collections.singletonList(Long.parseLong(me)));
        run(100);
        assertFalse(chat.isOver);
        GroupApi.remove(g, other, Collections.singletonList(Long.parseLong(me)));
        run(600);
        assertTrue(chat.isOver);
        GroupApi.add(g, Long.parseLong(me), Collections.singletonList(Long.parseLong(me))); // joins by itself
        run(100);
        assertFalse(chat.isOver);
    }

    @Test
    public void aDismissedGroupSaysSoInItsChat() {
        String me = signIn("13900000007");
        long other = Long.parseLong(account("13900000008"));
        GroupApi.Group g = GroupApi.create(other, "解散群", Collections.singletonList(Long.parseLong(me)));
        String gid = String.valueOf(g.id);
        open(MainActivity.class);
        XRecyclerView joined = joinedList();
        GroupChatActivity chat = chat(gid, "解散群");
        GroupApi.dismiss(g);
        run(600);
        // A dismissal differs from a kick: it also shows a toast, and its chat message has
        // different wording.
        assertEquals("群聊已解散！", toast());
        assertTrue(chat.isOver);
        assertEquals("群聊已解散", GroupChatTest.last(me, gid).getTextElem().getText());
        waitUntil("the joined list reloaded", () -> rows(joined) == 0);
    }

    @Test
    public void chatTabShowsTheUnreadCount() {
        String me = signIn("13900000009");
        String friend = account("13900000010");
        IMService.addFriend(me, friend);
        // This message is sent before the screen opens, so the badge has to count unread messages
        // that already exist.
        IMService.sendC2CText(friend, me, "你好");
        MainActivity main = open(MainActivity.class);
        TextView badge = main.findViewById(R.id.tv_chat_number);
        waitUntil("one unread", () -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));
        // Together with the first message this makes 100 unread, which the badge caps as "99+".
        for (int i = 0; i < 99; i++) {
            IMService.sendC2CText(friend, me, "消息" + i);
        }
        waitUntil("99+ unread", () -> badge.getText().toString().equals("99+"));
        V2TIMManager.getMessageManager().markC2CMessageAsRead(friend, null); // as the chat screen does
        waitUntil("none unread", () -> badge.getVisibility() == View.GONE);
        // Once all messages are read, the count is also stored as "0" under a key joining
        // "unread_id" and the user id.
        assertEquals("0", SharedPreferencesUtils.get("unread_id" + me, ""));
    }

    /** A device's storage and the permissions the main screen asks for, granted. */
    private static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INSTALL_PACKAGES);
    }

    /** The group hub opened on its joined groups, with the one group loaded. */
    private static XRecyclerView joinedList() {
        GroupFragment hub = open(GroupFragment.class);
        click(hub.findViewById(R.id.rl_join_group));
        // Reads the list through the activity's static joinGroupActivity field.
        XRecyclerView list = JoinGroupActivity.joinGroupActivity.getView().findViewById(R.id.xr_join_group);
        waitUntil("the joined group", () -> rows(list) == 1);
        return list;
    }

    /** The group's chat as its rows open it, left in the background (its screen is the group chat area's). */
    private static GroupChatActivity chat(String gid, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class).putExtra("id", gid).putExtra("name", name);
        // Only create() runs, so the chat is never resumed and stays in the background while the
        // events arrive.
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, intent).create().get();
        run(100);
        return chat;
    }

    private static String dialogText() {
        return textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static JSONObject homeInfo(String user) {
        try {
            // Checked exceptions are rethrown as AssertionError so that waitUntil lambdas can call
            // this helper.
            return post("http://test.app.example/tencent/getUserHomeInfo", "cus_id", user).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
