/*
 * Drives the My tab of the main screen against the test backend: the profile header filled from
 * the account, copying the id to the clipboard, the menu entries and the screens they start, the
 * paged question and expense lists, and the share card. myTab opens the main screen on that tab,
 * and fromMy taps one entry and answers the intent it started. The two paged lists share
 * loadMoreAfterAFailure, which makes one page request fail, resets the backend and scrolls again
 * until the missing rows arrive. Tests that need an account sign in first and edit the stored
 * Account before the screen asks for it.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.GroupListsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Activity.My.AgreementActivity;
import com.example.lianpaienglish.Activity.My.CommonProblemActivity;
import com.example.lianpaienglish.Activity.My.ExpenseCalendarActivity;
import com.example.lianpaienglish.Activity.My.SettingActivity;
import com.example.lianpaienglish.Activity.My.ShareActivity;
import com.example.lianpaienglish.Activity.My.StudyWayActivity;
import com.example.lianpaienglish.Fragment.My;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.common.util.MD5;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Account;
import backend.BackendServer;
import backend.MainApi;
import backend.Store;

/** The My tab: the profile summary, copying the id, its menu and the pages it opens. */
public class MyTabTest extends AppTestCase {

    /** The main screen on the My tab (first-run tip closed); answers the tab's view. */
    static View myTab() {
        // The "int" extra set to "3" is what lands the main screen on the My tab in these tests.
        open(MainActivity.class, "int", "3");
        // The first-run tip comes up as a dialog over the tab; it is closed so later dialog
        // lookups find the tab's own dialogs.
        ShadowDialog.getLatestDialog().dismiss();
        // The tab's fragment is reached through its static instance, so this works only after the
        // main screen has created it.
        return My.my.getView();
    }

    /** Taps an entry of the My tab and answers the screen it starts. */
    static Intent fromMy(int entry) {
        // The tab is opened anew for each tap, so every entry starts from a fresh main screen.
        click(myTab().findViewById(entry));
        return nextStarted();
    }

    @Test
    public void myTabShowsTheProfileAndCopiesMyId() {
        // signIn answers the account id as a string; the same id keys the Store account and the
        // per-user settings below.
        String me = signIn("13700000001");
        Account a = Store.account(Long.parseLong(me));
        // Fields set on the stored Account before the tab opens are what the profile request
        // returns.
        a.user_name = "小红";
        a.study_day = "12";
        a.study_grasp = "30";
        a.study_collect = "45";
        View my = myTab();
        // The header fills in only after the profile request answers, so the test waits for the
        // name before reading the rest.
        waitUntil("the profile", () -> text(my, R.id.tv_my_name).equals("小红"));
        // The id label carries a fixed prefix, while the clipboard below gets the bare id.
        assertEquals("连派号:" + me, text(my, R.id.tv_my_code));
        assertEquals("12", text(my, R.id.tv_study_day));
        assertEquals("30", text(my, R.id.tv_grasp_number));
        assertEquals("45", text(my, R.id.tv_gather_number));
        // Loading the tab also stores the reminder start time under a per-user key; a new account
        // gets 08:00.
        assertEquals("08:00", SharedPreferencesUtils.get("sound_startid=" + me, ""));

        click(my.findViewById(R.id.ll_my_copy_code));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the id itself is copied, not the prefixed label.
        assertEquals(me, clip.getText().toString());
        Dialog copied = ShadowDialog.getLatestDialog();
        assertTrue(textOf(copied.getWindow().getDecorView()).contains("复制成功"));
        // The copied note is a dialog that closes by itself, so the wait checks it goes away
        // without any tap.
        waitUntil("the copied note to close", () -> !copied.isShowing());
    }

    @Test
    public void withoutTheProfileTheTabShowsWhatItKeptAndStillCopiesTheId() {
        String me = signIn("13700000002");
        // A first load with 7 study days gives the tab something to keep before the account goes
        // away.
        Store.account(Long.parseLong(me)).study_day = "7";
        View first = myTab();
        waitUntil("the profile", () -> text(first, R.id.tv_study_day).equals("7"));
        // Removing the account through the backend's logout call makes the next profile request
        // answer with a refusal rather than fail as on the network.
        post("http://test.server.example/tencent/user/logoutUser", "user_id", me, "sign", MD5.md5("SIGN_SALT_PLACEHOLDER:" + me));
        View my = myTab();
        // The refusal is shown as a toast naming the missing user.
        waitUntil("the refusal", () -> "用户不存在".equals(toast()));
        // The study days from the first load stay on screen and the name falls back to the id.
        assertEquals("7", text(my, R.id.tv_study_day));
        assertEquals(me, text(my, R.id.tv_my_name));
        // Copying still puts the id on the clipboard after the refusal.
        click(my.findViewById(R.id.ll_my_copy_code));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(me, clip.getText().toString());
    }

    @Test
    public void myMenuOpensItsPages() {
        String me = signIn("13700000003");
        View my = myTab();
        // The settings intent carries the stored reminder values, so the test waits until the tab
        // has stored them before tapping anything.
        waitUntil("the settings kept", () -> "08:00".equals(SharedPreferencesUtils.get("sound_startid=" + me, "")));
        // Each entry holds a view id (kept as text so one String table holds all three fields),
        // the "type" extra AgreementActivity must get, and a phrase that must appear in the page
        // it loads.
        String[][] pages = {{"" + R.id.rl_about_us, "6", "在聊天中练习英语口语"}, {"" + R.id.rl_study_theory, "2", "遗忘规律"},
                {"" + R.id.rl_operating_mode, "5", "在“学习”中每日练习"}, {"" + R.id.rl_copyright, "7", "软件著作权证书"}};
        for (String[] page : pages) {
            click(my.findViewById(Integer.parseInt(page[0])));
            Intent intent = nextStarted();
            assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
            // -9 as the default makes a missing extra fail instead of matching a real type.
            assertEquals(Integer.parseInt(page[1]), intent.getIntExtra("type", -9));
            // The started intent is replayed into a real AgreementActivity so the WebView content
            // chosen by that type can be checked.
            WebView web = Robolectric.buildActivity(AgreementActivity.class, intent).setup().get().findViewById(R.id.wv_agreement);
            // The content arrives through loadDataWithBaseURL; until the first load the shadow
            // answers null, hence the null check.
            waitUntil(page[2], () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                    && shadowOf(web).getLastLoadDataWithBaseURL().data.contains(page[2]));
        }
        // The remaining entries open their own screens, so only the started class is checked.
        click(my.findViewById(R.id.rl_study_way));
        assertEquals(StudyWayActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(my.findViewById(R.id.rl_common_problem));
        assertEquals(CommonProblemActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(my.findViewById(R.id.rl_expense_calendar));
        assertEquals(ExpenseCalendarActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(my.findViewById(R.id.iv_share));
        assertEquals(ShareActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(my.findViewById(R.id.rl_setting));
        Intent setting = nextStarted();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // A new account hands over a reminder window of 08:00 to 22:00, reminders off and 5 to
        // study per day.
        assertEquals("08:00", setting.getStringExtra("sound_start"));
        assertEquals("22:00", setting.getStringExtra("sound_end"));
        // true as the default makes a missing extra fail.
        assertFalse(setting.getBooleanExtra("sound_has", true));
        assertEquals("5", setting.getStringExtra("study_byday"));
    }

    @Test
    public void commonQuestionsLoadByPagesAndOpenTheirAnswers() {
        signIn("13700000004");
        CommonProblemActivity a = open(CommonProblemActivity.class);
        XRecyclerView list = a.findViewById(R.id.xr_problem);
        // Pages hold 10 questions; the backend has 11, so page 2 brings exactly one row.
        waitUntil("page 1", () -> rows(list) == 10);
        // The last row of page 1 is fetched so the list has it laid out; the idle scroll state
        // then makes XRecyclerView ask for the next page.
        row(list, 9);
        list.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("page 2", () -> rows(list) == 11);
        View first = row(list, 0);
        assertEquals("1.语料是怎么收集的？", text(first, R.id.tv_problem_title));
        TextView answer = first.findViewById(R.id.tv_problem_content);
        // Answers start folded away.
        assertEquals(View.GONE, answer.getVisibility());
        // Tapping the question row unfolds its answer and turns its arrow up; a second tap folds
        // it again.
        click(first.findViewById(R.id.rl_1));
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("你在聊天中发送的中文句子会自动收集到“待处理”。", answer.getText().toString());
        assertEquals(R.mipmap.gary_up_arrow_icon, shadowOf(first.findViewById(R.id.iv_problem_more).getBackground()).getCreatedFromResId());
        click(first.findViewById(R.id.rl_1));
        assertEquals(View.GONE, answer.getVisibility());
    }

    @Test
    public void expenseRecordsLoadByPagesAndAreCleared() {
        String me = signIn("13700000005");
        // Eleven records, one more than a page; the order codes run from P20240001 to P202400011.
        for (int i = 1; i <= 11; i++) {
            MainApi.addExpense(Long.parseLong(me), "P2024000" + i, "30");
        }
        ExpenseCalendarActivity a = open(ExpenseCalendarActivity.class);
        XRecyclerView list = a.findViewById(R.id.xr_expense_activity);
        waitUntil("page 1", () -> rows(list) == 10);
        // The newest record comes first: the eleventh code tops page 1.
        assertEquals("P202400011", text(row(list, 0), R.id.tv_expense_code));
        // The creation time shows the date only, so a record added just now shows today.
        assertEquals("创建时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(row(list, 0), R.id.tv_expense_time));
        // An expense shows as a negative amount.
        assertEquals("-30", text(row(list, 0), R.id.tv_expense_price));
        row(list, 9);
        list.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
        waitUntil("page 2", () -> rows(list) == 11);

        // Clearing needs the confirm dialog answered; then the list empties and a toast reports
        // it.
        click(a.findViewById(R.id.calendar_cal));
        confirm("是否清空消费记录？");
        waitUntil("cleared", () -> rows(list) == 0);
        assertEquals("清空成功", toast());
        // The backend total shows the records were deleted on the server, not just dropped from
        // the list; -1 as default makes a missing field fail.
        assertEquals(0, post("http://test.api.example/records/queryConsumptionByUser", "cus_id", me)
                .optJSONObject("data").optInt("total", -1));
    }

    @Test
    public void aQuestionPageThatFailedLoadsWhenTriedAgain() {
        // The question list needs no sign-in, so this test opens it directly.
        CommonProblemActivity a = open(CommonProblemActivity.class);
        XRecyclerView list = a.findViewById(R.id.xr_problem);
        waitUntil("page 1", () -> rows(list) == 10);
        // The questions are fixed on the backend, so nothing needs refilling after the reset.
        loadMoreAfterAFailure(list, "/getQuestion", () -> { }, 11);
    }

    @Test
    public void anExpensePageThatFailedLoadsWhenTriedAgain() {
        String me = signIn("13700000007");
        // The records are made in a Runnable because the backend reset inside
        // loadMoreAfterAFailure wipes them and they must be made again.
        Runnable records = () -> {
            for (int i = 1; i <= 11; i++) {
                MainApi.addExpense(Long.parseLong(me), "P2024000" + i, "30");
            }
        };
        records.run();
        ExpenseCalendarActivity a = open(ExpenseCalendarActivity.class);
        XRecyclerView list = a.findViewById(R.id.xr_expense_activity);
        waitUntil("page 1", () -> rows(list) == 10);
        loadMoreAfterAFailure(list, "/records/queryConsumptionByUser", () -> {
            // Signing in again with the same number after the reset must give back the same id, or
            // the refilled records would belong to another account.
            assertEquals(me, signIn("13700000007"));
            records.run();
        }, 11);
    }

    /**
     * Loads more while the path fails as on a network error; then, the backend reset (the network back) and
     * refilled, tries again until the list has the rows.
     */
    private static void loadMoreAfterAFailure(XRecyclerView list, String path, Runnable refill, int rows) {
        // true makes the path fail as a network error rather than answer with a refusal.
        BackendServer.fail(path, true);
        // The request count before the scroll lets the wait below recognise that the failed
        // request has been answered.
        long seen = BackendServer.requests();
        // Bringing the last row into layout before the idle state is what triggers the load-more
        // request.
        row(list, rows(list) - 1);
        list.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
        // Waiting for the failed answer ensures the app has handled the failure before the backend
        // is reset.
        waitUntil("the failed page", () -> BackendServer.answered() > seen);
        // reset clears the failure and the backend's data, which is why refill runs right after.
        BackendServer.reset();
        refill.run();
        waitUntil("the page tried again", () -> {
            // The idle state is sent again on every poll, so the list keeps being asked for the
            // page until it has the expected row count.
            list.onScrollStateChanged(androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE);
            return rows(list) == rows;
        });
    }

    @Test
    public void shareCardShowsMeWithTheLinkAsQrCodeAndIsSaved() throws Exception {
        String me = signIn("13700000006");
        Account a = Store.account(Long.parseLong(me));
        a.user_name = "小红";
        a.study_day = "12";
        // Saving the card writes to external storage, so the storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShareActivity share = open(ShareActivity.class);
        // The card fills in after the profile request answers, so the test waits for the name.
        waitUntil("the card", () -> text(share, R.id.tv_share_name).equals("小红"));
        assertEquals("累计学习12天", text(share, R.id.tv_share_study_day));
        // The QR code is read back from the ImageView's bitmap and decoded with ZXing to check the
        // link it encodes.
        Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_share_code)).getDrawable()).getBitmap();
        // getPixels fills one int per pixel in row order, the layout RGBLuminanceSource takes; a
        // 300 by 300 code needs 90000 entries.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String link = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The link carries the user's id as its from parameter.
        assertEquals("https://test.server.example/apk/lianpai.apk?from=" + me, link);

        click(share.findViewById(R.id.button_save_share));
        assertEquals("保存成功请前往分享", toast());
        // Saving writes exactly one image file, named with a share_ prefix, under lianpai/img on
        // external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "lianpai/img").listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("share_") && saved[0].length() > 0);
        // The back button finishes the share screen.
        click(share.findViewById(R.id.ll_share_back));
        assertTrue(share.isFinishing());
    }
}
