/*
 * Tests the group settings screen and each screen it starts, as seen by the owner and by an
 * ordinary member. The helpers here are shared with other group tests. settings opens the screen
 * and waits until its id label shows the group id; follow checks an intent's target and builds
 * that activity from the intent; handBack delivers a finished screen's result to the screen that
 * started it. Both follow and handBack idle the main looper so posted work has run before any
 * assertion. Many tests switch user with signIn partway through and check results in the backend
 * (GroupApi, Store) and in IMService.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.GroupChatTest.chat;
import static com.example.lianpaienglish.GroupChatTest.last;
import static com.example.lianpaienglish.GroupChatTest.say;
import static com.example.lianpaienglish.GroupListsTest.group;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.Group.GroupChatActivity;
import com.example.lianpaienglish.Activity.Group.GroupChatSettingActivity;
import com.example.lianpaienglish.Activity.Group.GroupIntroduceActivity;
import com.example.lianpaienglish.Activity.Group.GroupLikeActivity;
import com.example.lianpaienglish.Activity.Group.GroupMyNickNameActivity;
import com.example.lianpaienglish.Activity.Group.GroupNameActivity;
import com.example.lianpaienglish.Activity.Group.GroupRemakeActivity;
import com.example.lianpaienglish.Activity.Group.JoinGroupSettingActivity;
import com.example.lianpaienglish.Activity.Group.MakeOverGroupActivity;
import com.example.lianpaienglish.Activity.Group.PushGroupMsgActivity;
import com.example.lianpaienglish.Activity.Home.ReportActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMElem;
import com.tencent.imsdk.v2.V2TIMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.GroupApi;
import backend.Store;

/** The group settings screen and the screens it opens: name, introduction, avatar, owner, notice, memo, nick, tags. */
public class GroupSettingsTest extends AppTestCase {

    /** Opens a group's settings and waits for its details. */
    static GroupChatSettingActivity settings(String gid) {
        GroupChatSettingActivity s = open(GroupChatSettingActivity.class, "id", gid);
        // Waiting for the id label to show gid keeps callers from clicking rows that rely on the
        // loaded details.
        waitUntil("the group's details", () -> text(s, R.id.tv_group_chat_id).equals(gid));
        return s;
    }

    /** Starts the screen the app asked for, with the intent it sent, and checks its class. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Intent started, Class<T> screen) {
        // The target class is checked before anything is built, so a wrong screen fails here with
        // a clear message.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume with the intent the app sent,
        // so the new screen reads the same extras.
        T a = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void handBack(Activity from, Intent started, Activity to) {
        // This stands in for the framework's return path. The finished screen's result code and
        // result intent are passed on together with the original request intent, which Robolectric
        // uses to find the matching request code for onActivityResult.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the view's visibility constant, which callers compare with View.VISIBLE or
     * View.GONE. A missing id makes findViewById return null, and the call then throws.
     */
    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * The owner sees a four-person group with both name labels, the default introduction, a count
     * of 4, no nickname set, and themselves shown by id in the first member slot, with the fourth
     * slot hidden. Owner-only rows are visible and member-only rows are hidden. Clicking the id
     * row copies gid to the clipboard and confirms it. As the member Tom, the slots show the owner
     * and then Tom, the fourth slot is visible, and the two sets of rows swap, with the tag row
     * hidden as well.
     */
    @Test
    public void showsTheGroupToItsOwnerAndToAMemberAndCopiesItsId() {
        String owner = signIn("13855550001");
        String tom = account("13855550002");
        String gid = group(owner, "英语角", tom, account("13855550003"), account("13855550004"));
        GroupChatSettingActivity s = settings(gid);
        assertEquals("英语角", text(s, R.id.tv_group_chat_setting_name));
        assertEquals("英语角", text(s, R.id.tv_group_setting_name));
        assertEquals("还没增加群介绍哦～", text(s, R.id.tv_group_chat_setting_introduce));
        assertEquals("查看4名群成员", text(s, R.id.tv_group_member_number));
        assertEquals("未设置", text(s, R.id.tv_my_group_nickname));
        assertEquals(owner, text(s, R.id.tv_member_name_one));
        assertEquals(View.GONE, shown(s, R.id.rl_member_four));
        for (int id : new int[]{R.id.rl_member_del, R.id.rl_make_over_group, R.id.rl_group_setting_name, R.id.rl_push_group_msg,
                R.id.rl_join_group_setting, R.id.button_group_setting_dissolve, R.id.activity_chat_setting_camare}) {
            assertEquals(View.VISIBLE, shown(s, id));
        }
        for (int id : new int[]{R.id.rl_group_chat_name, R.id.rl_group_remake, R.id.rl_group_report}) {
            assertEquals(View.GONE, shown(s, id));
        }
        click(s.findViewById(R.id.rl_group_chat_id));
        // The clipboard must hold exactly the group id before the confirmation dialog is closed.
        assertEquals(gid, ((ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        confirm("群号复制成功，马上去粘贴吧～");

        signIn("13855550002");
        GroupChatSettingActivity m = settings(gid);
        assertEquals(owner, text(m, R.id.tv_member_name_one));
        assertEquals(tom, text(m, R.id.tv_member_name_two));
        assertEquals(View.VISIBLE, shown(m, R.id.rl_member_four));
        for (int id : new int[]{R.id.rl_group_chat_name, R.id.rl_group_remake, R.id.rl_group_report}) {
            assertEquals(View.VISIBLE, shown(m, id));
        }
        for (int id : new int[]{R.id.rl_member_del, R.id.rl_make_over_group, R.id.rl_group_setting_name, R.id.rl_push_group_msg,
                R.id.rl_join_group_setting, R.id.button_group_setting_dissolve, R.id.rl_group_label}) {
            assertEquals(View.GONE, shown(m, id));
        }
    }

    /**
     * The owner picks an album photo. The picker intent gets RESULT_OK with select_result holding
     * one real 64×64 JPEG from the cache directory. The test waits until the backend icon is set
     * and no dialog is showing, then checks that the IM face URL equals the stored icon.
     * Afterwards a member who taps the avatar starts nothing.
     */
    @Test
    public void theOwnerChangesTheGroupsAvatar() throws Exception {
        String owner = signIn("13855550005");
        String gid = group(owner, "英语角", account("13855550006"));
        // Storage and camera permissions are granted up front so that no permission request stops
        // the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // External storage is reported as mounted so the image flow can use it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.iv_group_chat_setting_head));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_album));
        Intent picker = nextStarted();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.jpg");
        // ImageIO writes a real JPEG, so any decoding of the picked file works on true image data.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        // Both parts must hold: the backend icon has become non-empty and the latest dialog is
        // closed.
        waitUntil("the upload", () -> !GroupApi.find(gid).icon.isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GroupApi.find(gid).icon, IMService.getGroupFaceURL(gid));

        signIn("13855550006");
        click(settings(gid).findViewById(R.id.iv_group_chat_setting_head));
        assertNull("only the owner changes it", nextStarted());
    }

    /**
     * A plain file named Download takes the place of the folder the photo would be saved in, so
     * saving the picked photo fails. The screen must stay open, and the group's icon must stay the
     * empty string.
     */
    @Test
    public void aPhotoThatCannotBeSavedDoesNotCloseTheScreen() throws Exception {
        String owner = signIn("13855550029");
        String gid = group(owner, "英语角", account("13855550030"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download").createNewFile()); // no folder can be made
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.iv_group_chat_setting_head));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_album));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "group.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(s).receiveResult(nextStarted(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        settle();
        assertFalse(s.isFinishing());
        assertEquals("", GroupApi.find(gid).icon);
    }

    /**
     * With queryGroupDetailMyJoin made to fail, the screen shows the failure toast and has no
     * details. Clicking the avatar, memo, name and first member rows must then start no screen.
     */
    @Test
    public void rowsThatNeedTheGroupsDetailsDoNothingWithoutThem() {
        String owner = signIn("13855550031");
        String gid = group(owner, "英语角", account("13855550032"));
        BackendServer.fail("/tencent/group/queryGroupDetailMyJoin", false);
        GroupChatSettingActivity s = open(GroupChatSettingActivity.class, "id", gid);
        waitUntil("the failed load", () -> "失败".equals(toast()));
        for (int id : new int[]{R.id.iv_group_chat_setting_head, R.id.rl_group_remake, R.id.rl_group_setting_name, R.id.rl_member_one}) {
            click(s.findViewById(id));
        }
        assertNull(nextStarted());
    }

    /**
     * The name field starts with the current name. A single space is refused as empty, so blank
     * input is checked for, not just the empty string. A new name finishes the screen, updates
     * both the backend and the IM name, and after handBack the settings title shows it while the
     * introduction stays at its default. A member who opens the name row sees it read-only: the
     * save button is hidden and the field can't take focus.
     */
    @Test
    public void theOwnerRenamesTheGroupAndAMemberOnlyViewsTheName() {
        String owner = signIn("13855550007");
        String gid = group(owner, "英语角", account("13855550008"));
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_group_setting_name));
        Intent started = nextStarted();
        GroupNameActivity name = follow(started, GroupNameActivity.class);
        EditText field = name.findViewById(R.id.ed_group_name);
        assertEquals("英语角", field.getText().toString());
        field.setText(" ");
        click(name.findViewById(R.id.button_save_group_name));
        waitUntil("refused", () -> "群名称不能为空".equals(toast()));
        field.setText("英语沙龙");
        click(name.findViewById(R.id.button_save_group_name));
        waitUntil("saved", name::isFinishing);
        assertEquals("英语沙龙", GroupApi.find(gid).name);
        assertEquals("英语沙龙", IMService.getGroupName(gid));
        handBack(name, started, s);
        assertEquals("英语沙龙", text(s, R.id.tv_group_chat_name));
        assertEquals("还没增加群介绍哦～", text(s, R.id.tv_group_chat_setting_introduce));

        signIn("13855550008");
        GroupChatSettingActivity m = settings(gid);
        click(m.findViewById(R.id.rl_group_chat_name));
        GroupNameActivity view = follow(nextStarted(), GroupNameActivity.class);
        assertEquals("英语沙龙", text(view, R.id.ed_group_name));
        assertEquals(View.GONE, shown(view, R.id.button_save_group_name));
        assertFalse(view.findViewById(R.id.ed_group_name).isFocusable());
    }

    /**
     * The introduction screen starts empty. After the edit action is clicked the text is saved,
     * which finishes the screen and updates both the backend and the IM introduction. handBack
     * then shows the new text on the settings screen.
     */
    @Test
    public void theOwnerWritesTheIntroduction() {
        String owner = signIn("13855550009");
        String gid = group(owner, "英语角", account("13855550010"));
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_group_stting_introduce));
        Intent started = nextStarted();
        GroupIntroduceActivity intro = follow(started, GroupIntroduceActivity.class);
        click(intro.findViewById(R.id.tv_introduce_edit));
        EditText field = intro.findViewById(R.id.ed_introduce_content);
        assertEquals("", field.getText().toString());
        field.setText("每周六练口语");
        click(intro.findViewById(R.id.button_save_introduce));
        waitUntil("saved", intro::isFinishing);
        assertEquals("每周六练口语", GroupApi.find(gid).introduce);
        assertEquals("每周六练口语", IMService.getGroupIntroduction(gid));
        handBack(intro, started, s);
        assertEquals("每周六练口语", text(s, R.id.tv_group_chat_setting_introduce));
    }

    /**
     * Saving with nobody selected goes through the confirm button and is then refused with a
     * toast. The list holds 2 rows for the 3-member group. Selecting row 0 shows its tick and
     * turns the save text black, and the confirm text names Tom's id. Afterwards IM and the
     * backend both record Tom as owner. The refreshed settings screen then treats the former owner
     * as a member, with dissolve hidden and report shown.
     */
    @Test
    public void theOwnerHandsTheGroupToAMember() {
        String owner = signIn("13855550011");
        String tom = account("13855550012");
        String gid = group(owner, "英语角", tom, account("13855550013"));
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_make_over_group));
        Intent started = nextStarted();
        MakeOverGroupActivity over = follow(started, MakeOverGroupActivity.class);
        XRecyclerView list = over.findViewById(R.id.xr_crew);
        waitUntil("the members", () -> rows(list) == 2);
        TextView save = over.findViewById(R.id.tv_make_over_group_save);
        click(save);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist_sure));
        waitUntil("refused", () -> "请选择一名群成员".equals(toast()));

        click(GroupListsTest.row(list, 0).findViewById(R.id.rl_make_over));
        assertEquals(View.VISIBLE, GroupListsTest.row(list, 0).findViewById(R.id.iv_select_crew).getVisibility());
        assertEquals(Color.BLACK, save.getCurrentTextColor());
        click(save);
        confirm("确定选" + tom + "成为群主， 你将自动放弃群主身份。");
        waitUntil("handed over", over::isFinishing);
        assertEquals(tom, IMService.getGroupOwner(gid));
        assertEquals(Long.parseLong(tom), GroupApi.find(gid).owner);
        handBack(over, started, s);
        assertEquals(View.GONE, shown(s, R.id.button_group_setting_dissolve));
        assertEquals(View.VISIBLE, shown(s, R.id.rl_group_report));
    }

    /**
     * An empty notice is refused. The counter shows the typed length over a limit of 200: the
     * nine-character text gives 9/200. Sending finishes the screen with a success toast, and the
     * last message Tom sees is from the owner and carries that text.
     */
    @Test
    public void theOwnerPushesANotice() {
        String owner = signIn("13855550014");
        String tom = account("13855550015");
        String gid = group(owner, "英语角", tom);
        click(settings(gid).findViewById(R.id.rl_push_group_msg));
        PushGroupMsgActivity push = follow(nextStarted(), PushGroupMsgActivity.class);
        click(push.findViewById(R.id.button_push_group_msg));
        waitUntil("refused", () -> "请输入群消息".equals(toast()));
        ((EditText) push.findViewById(R.id.ed_group_msg)).setText("周六晚上八点练口语");
        assertEquals("9/200", text(push, R.id.tv_group_msg_number));
        click(push.findViewById(R.id.button_push_group_msg));
        waitUntil("pushed", push::isFinishing);
        assertEquals("发布成功", toast());
        V2TIMMessage notice = last(tom, gid);
        assertEquals(owner, notice.getSender());
        assertEquals("周六晚上八点练口语", notice.getTextElem().getText());
    }

    /**
     * The chat is opened first so the test can check that saving the memo finishes it. The import
     * action fills the field with the group name. The saved memo is stored on Tom's member record,
     * titles the reopened chat, and comes back from getGroupListMemo as one array entry that pairs
     * the group id with the memo.
     */
    @Test
    public void aMemberSetsAMemoThatTitlesTheChat() {
        String owner = account("13855550016");
        String tom = signIn("13855550017");
        String gid = group(owner, "英语角", tom);
        GroupChatActivity chat = chat(gid, "英语角");
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_group_remake));
        Intent started = nextStarted();
        GroupRemakeActivity memo = follow(started, GroupRemakeActivity.class);
        assertEquals("群名称：英语角", text(memo, R.id.tv_remake_group_name));
        click(memo.findViewById(R.id.tv_remake_import));
        EditText field = memo.findViewById(R.id.ed_group_remake);
        assertEquals("英语角", field.getText().toString());
        field.setText("周末英语角");
        click(memo.findViewById(R.id.button_save_remake));
        waitUntil("saved", memo::isFinishing);
        assertTrue(chat.isFinishing());
        handBack(memo, started, s);
        assertEquals("周末英语角", text(s, R.id.tv_group_remake));
        assertEquals("周末英语角", GroupApi.find(gid).members.get(Long.parseLong(tom)).memo);
        assertEquals("周末英语角", text(chat(gid, "英语角"), R.id.tv_chat_group_name));

        assertEquals("[{\"group_id\":\"" + gid + "\",\"group_memo\":\"周末英语角\"}]",
                post("http://test.app.example/tencent/group/getGroupListMemo", "cus_id", tom).optJSONArray("data").toString());
    }

    /**
     * The nickname field starts empty. Saving finishes the screen with a toast and sets Tom's IM
     * name card. After handBack the settings label shows it, and a message Tom then sends reaches
     * the owner carrying that name card.
     */
    @Test
    public void aMemberSetsTheirNickNameInTheGroup() {
        String owner = account("13855550018");
        String tom = signIn("13855550019");
        String gid = group(owner, "英语角", tom);
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_my_group_nickname));
        Intent started = nextStarted();
        GroupMyNickNameActivity nick = follow(started, GroupMyNickNameActivity.class);
        EditText field = nick.findViewById(R.id.ed_group_nickname);
        assertEquals("", field.getText().toString());
        field.setText("小汤");
        click(nick.findViewById(R.id.button_save_nickname));
        waitUntil("saved", nick::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("小汤", IMService.getNameCard(gid, tom));
        handBack(nick, started, s);
        assertEquals("小汤", text(s, R.id.tv_my_group_nickname));
        say(tom, gid, "大家好");
        assertEquals("小汤", last(owner, gid).getNameCard());
    }

    /**
     * Trace of the tag count: four presets give 4/5, and 商务英语 makes 5/5. A further tag is refused
     * with the limit toast, and a custom 周末 is not taken, so the count stays at 5/5. Deselecting
     * three tags leaves 2/5, and adding 周末 as a custom tag gives 3/5. The saved tips keep the
     * order of selection, and the custom tag is kept in Store.customHobby under the group id.
     * Reopening with type 1 shows the same 3/5.
     */
    @Test
    public void theOwnerPicksTheGroupsTagsAndOneOfItsOwn() {
        String owner = signIn("13855550020");
        String gid = group(owner, "英语角", account("13855550021"));
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_group_label));
        Intent started = nextStarted();
        // The tag screen is started with type 1 for a group.
        assertEquals(1, started.getIntExtra("type", 0));
        GroupLikeActivity tags = follow(started, GroupLikeActivity.class);
        waitUntil("the tags", () -> "0/5".equals(text(tags, R.id.tv_like_select_num)));
        View flow = tags.findViewById(R.id.like_flowlayout);
        for (String tag : new String[]{"口语", "雅思", "托福", "考研"}) {
            click(tag(flow, tag));
        }
        click(tag(flow, "+自定义"));
        click(tag(flow, "商务英语"));
        click(tag(flow, "英语角"));
        assertEquals("最多选择5个！", toast());
        ((EditText) flow.findViewById(R.id.edit_like)).setText("周末");
        click(flow.findViewById(R.id.tv_sure));
        assertEquals("a sixth is not taken", "5/5", text(tags, R.id.tv_like_select_num));
        click(tag(flow, "托福"));
        click(tag(flow, "考研"));
        click(tag(flow, "商务英语"));
        click(tag(flow, "+自定义"));
        ((EditText) flow.findViewById(R.id.edit_like)).setText("周末");
        click(flow.findViewById(R.id.tv_sure));
        assertEquals("3/5", text(tags, R.id.tv_like_select_num));
        click(tags.findViewById(R.id.button_like_save));
        waitUntil("saved", tags::isFinishing);
        assertEquals("口语,雅思,周末", GroupApi.find(gid).tips);
        assertEquals("周末", Store.customHobby.get(Long.parseLong(gid)));
        handBack(tags, started, s);
        assertEquals("口语,雅思,周末", text(s, R.id.tv_group_label));

        GroupLikeActivity again = open(GroupLikeActivity.class, "type", 1, "id", gid);
        waitUntil("the group's tags", () -> "3/5".equals(text(again, R.id.tv_like_select_num)));
    }

    /**
     * The owner's join-settings row starts its screen with type owner and the group id. As Tom,
     * the report row starts the report screen with the id and type group. Clearing the history,
     * once confirmed, empties the IM conversation group_ plus the id and the chat list. The mute
     * and favourite switches are saved, and a fresh settings screen shows both as checked.
     */
    @Test
    public void joinSettingsReportClearHistoryNoDisturbAndFavourite() {
        String owner = signIn("13855550022");
        String tom = account("13855550023");
        String gid = group(owner, "英语角", tom);
        click(settings(gid).findViewById(R.id.rl_join_group_setting));
        Intent join = nextStarted();
        assertEquals(JoinGroupSettingActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("owner", join.getStringExtra("type"));
        assertEquals(gid, join.getStringExtra("group_id"));

        signIn("13855550023");
        say(owner, gid, "Hello");
        GroupChatActivity chat = chat(gid, "英语角");
        XRecyclerView list = chat.findViewById(R.id.xr_chat_group);
        waitUntil("the history", () -> rows(list) == 2);
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.rl_group_report));
        ReportActivity report = follow(nextStarted(), ReportActivity.class);
        assertEquals(gid, report.getIntent().getStringExtra("id"));
        assertEquals("group", report.getIntent().getStringExtra("type"));
        assertFalse(report.isFinishing());

        click(s.findViewById(R.id.rl_del_chat_record));
        confirm("确定清除聊天记录吗？");
        waitUntil("cleared", () -> "聊天记录清除成功".equals(toast()));
        assertTrue(IMService.getMessages(tom, "group_" + gid).isEmpty());
        assertEquals(0, rows(list));

        Switch mute = s.findViewById(R.id.switch_group_no_disturbing);
        // Each switch is put in the pressed state before the click, as a touch would leave it.
        mute.setPressed(true);
        click(mute);
        waitUntil("muted", () -> "设置了消息免打扰".equals(toast()));
        assertEquals(V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE, IMService.getGroupReceiveOpt(tom, gid));
        Switch favourite = s.findViewById(R.id.switch_group_gather);
        favourite.setPressed(true);
        click(favourite);
        waitUntil("kept", () -> GroupApi.find(gid).members.get(Long.parseLong(tom)).collect);
        // A newly opened settings screen must read both switch states back from what was saved.
        GroupChatSettingActivity again = settings(gid);
        waitUntil("the switches", () -> ((Switch) again.findViewById(R.id.switch_group_no_disturbing)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.switch_group_gather)).isChecked());
    }

    /**
     * Tom leaves after confirming. The settings screen and the open chat both finish, and IM and
     * the backend drop him. The owner's own leave is refused with a dialog asking to transfer
     * ownership first. Dissolving, once confirmed, finishes the screen and removes the group from
     * the backend and its owner from IM.
     */
    @Test
    public void aMemberLeavesAndTheOwnerDissolves() {
        String owner = account("13855550024");
        String tom = signIn("13855550025");
        String gid = group(owner, "英语角", tom);
        GroupChatActivity chat = chat(gid, "英语角");
        GroupChatSettingActivity s = settings(gid);
        click(s.findViewById(R.id.button_group_setting_out));
        confirm("确定退出该群聊吗？");
        waitUntil("left", s::isFinishing);
        assertTrue(chat.isFinishing());
        assertEquals(Arrays.asList(owner), IMService.getGroupMembers(gid));
        assertFalse(GroupApi.find(gid).members.containsKey(Long.parseLong(tom)));

        signIn("13855550024");
        GroupChatSettingActivity mine = settings(gid);
        click(mine.findViewById(R.id.button_group_setting_out));
        confirm("请先转让群主后再退群。");
        click(mine.findViewById(R.id.button_group_setting_dissolve));
        confirm("确定解散“英语角”吗？");
        waitUntil("dissolved", mine::isFinishing);
        assertNull(GroupApi.find(gid));
        assertNull(IMService.getGroupOwner(gid));
    }

    /**
     * Each owner-only endpoint is posted as the member Tom and must answer with the owner-only
     * message. An outsider sending a group message is told they are not a member. Afterwards the
     * owner and the name are unchanged, and Tom's last message is still a group tips element.
     */
    @Test
    public void theBackendLeavesTheOwnersWorkToTheOwnerAndTheChatToMembers() throws Exception {
        String owner = account("13855550026");
        String tom = account("13855550027");
        String gid = group(owner, "英语角", tom);
        // Each entry holds a path, one extra field and that field's value, which are posted along
        // with cus_id and group_id.
        String[][] calls = {{"/tencent/group/kickGroup", "members", owner}, {"/tencent/group/changeOwner", "new_owner_id", tom},
                {"/tencent/team/updateGroupNameByOwner", "name", "我的群"}, {"/tencent/group/updateGroupIntro", "content", "简介"},
                {"/tencent/chat/sendTeamMessageByOwner", "msg", "通知"}, {"/tencent/group/updateGroupCustom", "tips", "口语"}};
        for (String[] call : calls) {
            // The path is the assertion's message, so a failure names the endpoint that let the
            // call through.
            assertEquals(call[0], "只有群主可以操作",
                    post("https://api.example" + call[0], "cus_id", tom, "group_id", gid, call[1], call[2]).getString("msg"));
        }
        String outsider = account("13855550028");
        assertEquals("你不是该群成员", post("http://test.backend.example/tencent/group/sendGroupMessage",
                "cus_id", outsider, "group_id", gid, "msg", "你好").getString("msg"));
        assertEquals(owner, IMService.getGroupOwner(gid));
        assertEquals("英语角", IMService.getGroupName(gid));
        assertEquals(V2TIMElem.V2TIM_ELEM_TYPE_GROUP_TIPS, last(tom, gid).getElemType());
    }

    /** The tag with this text in a tag layout. */
    private static View tag(View flow, String text) {
        // findViewsWithText matches case-insensitively on text that contains the query, so when
        // one tag's text contains another's, the first match in view order is used.
        ArrayList<View> found = new ArrayList<>();
        flow.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // A missing tag fails with its text named, rather than with an index error on the empty
        // list.
        assertFalse("no tag " + text, found.isEmpty());
        return found.get(0);
    }
}
