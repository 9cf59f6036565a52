/*
 * Walks the report screens as a user would and checks what reaches the backend. Each step taps a
 * view, checks the Intent the screen started, then opens that next screen by hand with the same
 * extras, because Robolectric only records started activities. Results are read from the views,
 * the IM blacklist and the reports FriendApi has recorded. addPicture answers the image picker so
 * the submit screen uploads a real file. BackendServer.fail makes the system-message endpoint
 * fail, to show that a pull always ends its refresh.
 */
package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.example.lianpaienglish.Activity.Home.PushMsgActivity;
import com.example.lianpaienglish.Activity.Home.ReportActivity;
import com.example.lianpaienglish.Activity.Home.ReportChooseActivity;
import com.example.lianpaienglish.Activity.Home.ReportSubmitActivity;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.imsdk.v2.IMService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;
import backend.FriendApi;

/** Reports of a user or a group (reason, blacklist choice, pictures and text), and the system messages. */
public class ReportTest extends AppTestCase {

    /**
     * Delegates to ChatScreenTest.row, so report and message rows are read the same way as in the
     * chat tests.
     */
    static String row(RecyclerView list, int position) {
        return ChatScreenTest.row(list, position);
    }

    /** Picks a picture for the slot at this position through the image picker, as the user would. */
    static void addPicture(ReportSubmitActivity submit, RecyclerView pictures, int slot) throws Exception {
        // Tapping the slot's add button makes the submit screen start the picker for a result; the
        // shadow hands back that request so the answer can be matched to it.
        click(ChatScreenTest.rowView(pictures, slot, R.id.iv_add_pic));
        Intent picker = shadowOf(submit).getNextStartedActivityForResult().intent;
        // Each slot gets its own file in the app cache whose last byte is the slot number, so the
        // nine files of the group test differ in content.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + slot + ".png");
        Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', (byte) slot});
        // Answers the picker request with RESULT_OK and a list holding the one path under
        // ImageSelector.SELECT_RESULT.
        shadowOf(submit).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(ImageSelector.SELECT_RESULT, new ArrayList<>(Arrays.asList(image.getPath()))));
    }

    @Test
    public void reportsAUserWithReasonBlacklistPicturesAndText() throws Exception {
        // The signed-in id comes back as a string; it is parsed to a long further down because the
        // report stores cus_id as a Long.
        String me = signIn("13800000001");
        String bob = account("13800000002");
        ReportActivity reasons = open(ReportActivity.class, "id", bob);
        RecyclerView list = reasons.findViewById(R.id.xr_report_cause);
        waitUntil("the reasons", () -> row(list, 1).contains("广告骚扰"));
        // Tapping row 1 only starts the next screen, so the test checks the started Intent and the
        // reason it carries in content.
        click(ChatScreenTest.rowView(list, 1, R.id.rl_report_item));
        Intent next = nextStarted();
        assertEquals(ReportChooseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("广告骚扰", next.getStringExtra("content"));

        // An empty type makes this a report of a user, for which the chooser shows the blacklist
        // switch.
        ReportChooseActivity choose = open(ReportChooseActivity.class, "id", bob, "content", "广告骚扰", "type", "");
        Switch blacklist = choose.findViewById(R.id.switch_report_blacklist);
        assertEquals(View.VISIBLE, blacklist.getVisibility());
        // Pressed before the click so the switch reacts as to a touch; the outcome is checked in
        // the signed-in user's IM blacklist.
        blacklist.setPressed(true);
        click(blacklist);
        waitUntil("Bob blacklisted", () -> IMService.getBlackList(me).contains(bob));
        click(choose.findViewById(R.id.rl_to_report_choose));
        next = nextStarted();
        assertEquals(ReportSubmitActivity.class.getName(), next.getComponent().getClassName());

        ReportSubmitActivity submit = open(ReportSubmitActivity.class, "id", bob, "content", "广告骚扰");
        RecyclerView pictures = submit.findViewById(R.id.xr_report_pic_list);
        // After one upload the counter reads 1张/9, nine being the picture limit.
        addPicture(submit, pictures, 0);
        waitUntil("the picture uploaded", () -> textOf(submit.findViewById(R.id.tv_pic_number)).trim().equals("1张/9"));
        ((EditText) submit.findViewById(R.id.ed_report_content)).setText("一直发广告");
        // The counter counts characters: 一直发广告 is 5 of the 200 allowed.
        assertEquals("5/200", textOf(submit.findViewById(R.id.tv_report_content_size)).trim());
        click(submit.findViewById(R.id.button_submit_report));
        // Success shows a dialog whose text holds 提交成功, then both the submit screen and the reason
        // list finish.
        waitUntil("submitted", () -> ShadowDialog.getLatestDialog() != null
                && textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("提交成功"));
        waitUntil("both screens closed", () -> submit.isFinishing() && reasons.isFinishing());
        // The first recorded report is this one; its img is a numeric file name ending in .png,
        // not the local cache path.
        Map<String, Object> report = FriendApi.reports().get(0);
        assertEquals(Long.parseLong(me), report.get("cus_id"));
        assertEquals(bob, report.get("report_id"));
        assertEquals("广告骚扰", report.get("type"));
        assertEquals("一直发广告", report.get("report_info"));
        assertTrue(report.toString(), report.get("img").toString().matches("\\d+\\.png"));
    }

    @Test
    public void reportsAGroupStraightToSubmitWithUpToNinePictures() throws Exception {
        signIn("13800000001");
        // With type group, tapping a reason skips the chooser and starts the submit screen
        // directly.
        ReportActivity reasons = open(ReportActivity.class, "id", "g1", "type", "group");
        RecyclerView list = reasons.findViewById(R.id.xr_report_cause);
        waitUntil("the reasons", () -> row(list, 0).contains("色情低俗"));
        click(ChatScreenTest.rowView(list, 0, R.id.rl_report_item));
        Intent next = nextStarted();
        assertEquals(ReportSubmitActivity.class.getName(), next.getComponent().getClassName());

        ReportSubmitActivity submit = open(ReportSubmitActivity.class, "id", "g1", "content", "色情低俗");
        RecyclerView pictures = submit.findViewById(R.id.xr_report_pic_list);
        for (int i = 0; i < 9; i++) {
            addPicture(submit, pictures, i);
            // n is a fresh final copy for the lambda, which cannot capture the changing i.
            int n = i + 1;
            waitUntil("picture " + n, () -> textOf(submit.findViewById(R.id.tv_pic_number)).trim().equals(n + "张/9"));
        }
        // Exactly nine rows: once nine pictures are in, the list holds no further add slot.
        assertEquals(9, rows(pictures));
        click(submit.findViewById(R.id.button_submit_report));
        waitUntil("submitted", () -> FriendApi.reports().size() == 1);
        // img holds the nine uploaded names joined by commas.
        assertEquals(9, FriendApi.reports().get(0).get("img").toString().split(",").length);
        assertEquals("g1", FriendApi.reports().get(0).get("report_id"));
    }

    @Test
    public void systemMessagesShowTheNewestPageAndPullOlderOnes() throws Exception {
        String me = signIn("13800000001");
        // Twelve messages, oldest first; only the last gets a distinct prefix so its whole row can
        // be matched.
        for (int i = 1; i <= 12; i++) {
            FriendApi.systemMessage(Long.parseLong(me), (i == 12 ? "重要提醒：" : "通知") + i);
        }
        PushMsgActivity messages = open(PushMsgActivity.class);
        RecyclerView list = messages.findViewById(R.id.xr_push_msg);
        // The first load shows the newest ten, messages 3 to 12, with the oldest of them at the
        // top and the newest at the bottom.
        waitUntil("the newest page", () -> rows(list) == 10);
        assertTrue(row(list, 0).contains("通知3"));
        // The newest row is a date and time in 年月日 form followed by the message, with only
        // whitespace around them.
        assertTrue(row(list, 9), row(list, 9).matches("(?s)\\s*\\d{4}年\\d\\d月\\d\\d日 \\d\\d:\\d\\d\\s+重要提醒：12\\s*"));
        // Opening the list marks the messages read, so the home summary counts none unread.
        JSONObject home = post(FriendsTest.HOST + "/system/getHomeMessage", "cus_id", me).getJSONObject("data");
        assertEquals(0, home.getInt("unRead"));

        ((XRecyclerView) list).refresh();
        // The pull loads the older page above the first: messages 1 and 2 come first and push 3 to
        // index 2. The newline in the check keeps 通知1 from matching 通知10, 11 or 12.
        waitUntil("the older page", () -> rows(list) == 12);
        assertTrue(row(list, 0).contains("通知1\n"));
        assertTrue(row(list, 2).contains("通知3"));
    }

    @Test
    public void aPullThatFailsEndsTheRefreshAndKeepsThePage() throws Exception {
        String me = signIn("13800000001");
        for (int i = 1; i <= 12; i++) {
            FriendApi.systemMessage(Long.parseLong(me), "通知" + i);
        }
        PushMsgActivity messages = open(PushMsgActivity.class);
        XRecyclerView list = messages.findViewById(R.id.xr_push_msg);
        waitUntil("the newest page", () -> rows(list) == 10);
        // From here the message endpoint fails, so the pull for the older page gets an error.
        BackendServer.fail("/system/getSystemMessageById", true);
        list.refresh();
        settle();
        // The failed pull must still stop the refresh spinner, and pagenum must not advance.
        assertFalse(FriendsTest.refreshing(list));
        assertEquals(1, (int) ReflectionHelpers.getField(messages, "pagenum")); // the older page is still to come
    }

    @Test
    public void aPullBeforeTheFirstPageEndsTheRefresh() {
        signIn("13800000001");
        // The endpoint fails from the first load, so the list never gets a page and the screen
        // shows the toast 失败.
        BackendServer.fail("/system/getSystemMessageById", false);
        PushMsgActivity messages = open(PushMsgActivity.class);
        XRecyclerView list = messages.findViewById(R.id.xr_push_msg);
        waitUntil("the refusal", () -> "失败".equals(toast()));
        // With no first page, a pull must end at once; the check runs without letting the looper
        // settle.
        list.refresh();
        assertFalse(FriendsTest.refreshing(list));
    }
}
