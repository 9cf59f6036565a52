/*
 * Tests the Prepare page's four tabs, above all the pending list, and holds helpers the other
 * Prepare-page tests reuse. Backend state is seeded through PrepareApi and the test server's
 * endpoints, and MainActivity is opened and switched to the Prepare page. The tests then act on
 * rows (open, play, edit, master, confirm, delete, order a human translation) and check both the
 * visible rows and the backend records. PayTask is replaced by PaidAlipay only in tests that name
 * it in @Config; the unpaid test runs without it and sees the payment fail. The media player is
 * set up per test through expectVoice or playsWithoutWaiting, and paging is driven through drag
 * and dragAtTheEnd.
 */
package com.example.lianpaienglish.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.AppTestCase;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import backend.BackendServer;
import backend.PrepareApi;

/** The Prepare tabs (page 1 of the main screen), the pending list and its actions, the list waiting for translation. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class PendingTest extends AppTestCase {

    /**
     * Alipay when the user pays: Alipay's server notifies the backend of the order named in the order string (the
     * backend-side notify), and the SDK answers "9000". Only the tests that name it in @Config pay.
     */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            PrepareApi.paid(orderInfo.replaceAll(".*out_trade_no=([^&]*).*", "$1"));
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            return result;
        }
    }

    @Test
    public void tabsShowTheirListsAndTheLibraryIsChecked() {
        String me = signIn("13800000001");
        collect(me, "我在学习");
        // Each tab gets one sentence: orderPaid sends one to translation, translated to Q&A, and
        // grasp to the library, while the plain collect stays pending.
        orderPaid(me, collect(me, "我在等翻译"));
        PrepareApi.translated(collect(me, "我有一个问题"), "I have a question.");
        grasp(me, collect(me, "我已经会了"));
        MainActivity main = openPrepare();
        // The pending tab is active on opening, so its label has the highlight colour 0xFF8F221B.
        assertEquals(0xFF8F221B, ((TextView) main.findViewById(R.id.tv_prepare_pending)).getCurrentTextColor());
        // Opening the page counts the library and stores the count per user, which is 1 here.
        waitUntil("the library check", () -> "1".equals(SharedPreferencesUtils.get("lib_sumid=" + me, "")));
        assertTrue(Prepare.prepare.libUpdate);
        // This sentence is mastered after the first count, so opening the library tab should count
        // 2.
        grasp(me, collect(me, "我又会了一句"));

        // The arrays run in parallel: tab i, its title, its label, its list and the one sentence
        // it should show.
        String[] sentences = {"我在等翻译", "我有一个问题", "我已经会了", "我在学习"};
        String[] names = {"待翻译", "疑难解答", "句子库", "待处理"};
        int[] tabs = {R.id.rl_prepare_translate, R.id.rl_prepare_answer, R.id.rl_prepare_library, R.id.rl_prepare_pending};
        int[] labels = {R.id.tv_prepare_translate, R.id.tv_prepare_answer, R.id.tv_prepare_library, R.id.tv_prepare_pending};
        int[] lists = {R.id.xr_translate, R.id.xr_answer, R.id.xr_library, R.id.xr_pending};
        for (int i = 0; i < 4; i++) {
            click(main.findViewById(tabs[i]));
            assertEquals(names[i], Prepare.prepare.open);
            assertEquals(0xFF8F221B, ((TextView) main.findViewById(labels[i])).getCurrentTextColor());
            // The next label in the cycle has the plain colour 0xFF333333.
            assertEquals(0xFF333333, ((TextView) main.findViewById(labels[(i + 1) % 4])).getCurrentTextColor());
            RecyclerView list = page(main, lists[i]);
            String mine = sentences[i];
            waitUntil(names[i] + " shows its sentence", () -> textOf(list).contains(mine));
            // Each list shows its own sentence and none of the others.
            for (String other : sentences) {
                assertEquals(other.equals(mine), textOf(list).contains(other));
            }
        }
        // the library tab checked the library again: a second sentence had come in
        waitUntil("the second library check", () -> "2".equals(SharedPreferencesUtils.get("lib_sumid=" + me, "")));
    }

    @Test
    public void pendingPagesOpenARowAndPlayItsVoice() {
        String me = signIn("13800000001");
        // 200 pending sentences fill a page 1 of 50 and raise a tip dialog about the 200 waiting.
        for (int i = 1; i <= 200; i++) {
            collect(me, "第" + i + "句话");
        }
        MainActivity main = openPrepare();
        RecyclerView list = page(main, R.id.xr_pending);
        waitUntil("page 1", () -> rows(list) == 50);
        // Newest first, so the 200th sentence is on page 1.
        assertTrue(textOf(list).contains("第200句话"));
        Dialog tip = ShadowDialog.getLatestDialog(); // 200 sentences wait
        assertTrue(textOf(tip.getWindow().getDecorView()).contains("待处理的句子已达200句，请及时处理"));
        click(tip.findViewById(R.id.dialog_collect_tip_btn));
        assertFalse(tip.isShowing());
        View row = row(list, "第200句话");
        // get(199) is the last sentence collected, the one in this row.
        long id = PrepareApi.sentences(Long.parseLong(me)).get(199).collect_id;
        // Opening a row marks it read under a per-user key built from its id. The key is empty
        // before the tap and "read" after it.
        assertEquals("", SharedPreferencesUtils.get("pending" + id + "id=" + me, ""));
        click(row.findViewById(R.id.rl_1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_more).getVisibility());
        assertEquals("read", SharedPreferencesUtils.get("pending" + id + "id=" + me, ""));

        // Pending voices are served under a different host from the one the Q&A and library tests
        // pass.
        expectVoice(me, "https://test.appserver.example/voice/", () -> PrepareApi.sentences(Long.parseLong(me)).get(199));
        click(row.findViewById(R.id.ll_1));
        waitUntil("the voice played to its end", () -> !SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));

        dragAtTheEnd(list);
        waitUntil("page 2", () -> rows(list) == 100);
    }

    @Test
    public void aFailedVoiceLinkIsAskedForAgain() {
        String me = signIn("13800000001");
        collect(me, "我想听这句");
        RecyclerView list = page(openPrepare(), R.id.xr_pending);
        waitUntil("the list", () -> rows(list) == 1);
        voiceLinkAskedAgain(row(list, "我想听这句").findViewById(R.id.ll_1));
    }

    @Test
    public void aPendingSentenceIsEditedOnce() {
        String me = signIn("13800000001");
        collect(me, "我明天去上海");
        MainActivity main = openPrepare();
        RecyclerView list = page(main, R.id.xr_pending);
        waitUntil("the list", () -> rows(list) == 1);
        click(row(list, "我明天去上海").findViewById(R.id.rl_1));
        click(row(list, "我明天去上海").findViewById(R.id.ll_pending_edit));
        // Editing uses the fragment's bottom input, filled in with the current sentence.
        EditText input = Pending.pending.getView().findViewById(R.id.answer_edittext);
        assertEquals("我明天去上海", input.getText().toString());
        input.setText("我明天去北京");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The list reloads with the edited text and a new machine translation of it.
        waitUntil("the edited sentence", () -> textOf(list).contains("[机器翻译] 我明天去北京"));
        assertTrue(textOf(list).contains("我明天去北京"));
        PrepareApi.Sentence s = PrepareApi.sentences(Long.parseLong(me)).get(0);
        assertEquals("我明天去北京", s.content);
        // ischange records that the edit has been used, so a second edit only shows a toast.
        assertTrue(s.ischange);

        click(row(list, "我明天去北京").findViewById(R.id.ll_pending_edit));
        assertEquals("该词条你已修改过", toast());
    }

    @Test
    public void masteredConfirmedAndDeletedSentencesLeaveTheList() {
        String me = signIn("13800000001");
        collect(me, "这句我会了");
        collect(me, "这句翻译对了");
        collect(me, "这句不要了");
        MainActivity main = openPrepare();
        RecyclerView list = page(main, R.id.xr_pending);
        waitUntil("the list", () -> rows(list) == 3);
        List<PrepareApi.Sentence> mine = PrepareApi.sentences(Long.parseLong(me));

        confirm(list, "这句我会了", R.id.ll_pending_grasp, "该句已经掌握？");
        waitUntil("mastered", () -> rows(list) == 2 && !textOf(list).contains("这句我会了"));
        // Mastering sets type 3 with isstudy false.
        assertEquals(3, mine.get(0).type);
        assertTrue(mine.get(0).mastered);
        assertFalse(mine.get(0).isstudy);

        confirm(list, "这句翻译对了", R.id.ll_pending_confirm, "该句机器翻译完全正确？");
        waitUntil("confirmed", () -> rows(list) == 1 && !textOf(list).contains("这句翻译对了"));
        // Confirming the machine translation also sets type 3, but with isstudy true and a study
        // time, and it shows the study tab's red mark.
        assertEquals(3, mine.get(1).type);
        assertTrue(mine.get(1).isstudy && mine.get(1).study_time > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_study_red).getVisibility());
        assertTrue(Prepare.prepare.libUpdate);

        confirm(list, "这句不要了", R.id.ll_pending_del, "确定删除该句吗？");
        waitUntil("deleted", () -> rows(list) == 0);
        // Deletion removes the sentence on the backend, leaving two of the three.
        assertEquals(2, PrepareApi.sentences(Long.parseLong(me)).size());
    }

    @Test
    public void anUnpaidHumanTranslationFails() {
        String me = signIn("13800000001");
        collect(me, "今天天气很好啊");
        collect(me, "明天见");
        MainActivity main = openPrepare();
        RecyclerView list = page(main, R.id.xr_pending);
        waitUntil("the list", () -> rows(list) == 2);
        // a sentence already translated as it is: only that one is offered, at its price
        Dialog same = orderDialog(list, "明天见");
        // The price is 2.90 and the section for similar sentences is hidden.
        assertEquals("¥2.90", ((TextView) same.findViewById(R.id.tv_pay_price)).getText().toString());
        assertEquals(View.GONE, same.findViewById(R.id.rl_approximate).getVisibility());
        click(same.findViewById(R.id.iv_pay_cancel));
        assertFalse(same.isShowing());

        Dialog pay = orderDialog(list, "今天天气很好啊");
        assertEquals("今天天气很好啊", ((TextView) pay.findViewById(R.id.tv_translate_content)).getText().toString());
        // A new sentence costs 9.90 against an original 20.00. Similar sentences are listed at
        // their own prices, the first at 4.90.
        assertEquals("¥9.90", ((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString());
        assertEquals("¥20.00", ((TextView) pay.findViewById(R.id.tv_original_price)).getText().toString());
        ListView similar = pay.findViewById(R.id.listview_similarity);
        View first = similar.getChildAt(0);
        assertTrue(textOf(first).contains("今天天气很好\n¥4.90"));
        assertTrue(textOf(similar.getChildAt(1)).contains("我今天很忙"));
        // The Alipay box is checked by default in this dialog.
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.ck_ali_pay)).isChecked());

        // Picking a similar sentence switches the price to its 4.90.
        click(first.findViewById(R.id.item_trans_relayout));
        assertEquals("¥4.90", ((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString());
        click(pay.findViewById(R.id.rl_1)); // back to the sentence itself
        assertEquals("¥9.90", ((TextView) pay.findViewById(R.id.tv_pay_price)).getText().toString());
        click(first.findViewById(R.id.item_trans_relayout));
        click(pay.findViewById(R.id.tv_pay));
        // Without PaidAlipay the payment does not complete. The order stays unpaid, but its
        // content and sum are those of the similar sentence picked.
        waitUntil("the payment's end", () -> "支付失败".equals(toast()));
        // This serial is the second handed out in this test.
        PrepareApi.Order order = PrepareApi.order("LP00000002");
        assertFalse(order.paid);
        assertEquals("今天天气很好", order.content);
        assertEquals(4.9, order.sum, 0.001);
        assertEquals("zfb", order.pay_type);
        // The sentence stays pending (type 0), and the chosen pay method is kept under answer_pay.
        assertEquals(0, PrepareApi.sentences(Long.parseLong(me)).get(0).type);
        assertEquals("zfb", SharedPreferencesUtils.get("answer_pay", ""));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void aPaidHumanTranslationWaitsInTranslate() {
        String me = signIn("13800000001");
        collect(me, "我想去旅行");
        MainActivity main = openPrepare();
        RecyclerView list = page(main, R.id.xr_pending);
        waitUntil("the list", () -> rows(list) == 1);
        click(orderDialog(list, "我想去旅行").findViewById(R.id.tv_pay));
        waitUntil("paid", () -> "支付成功".equals(toast()));
        // A paid order for the sentence itself leaves the pending list.
        waitUntil("the list refreshed", () -> rows(list) == 0);
        PrepareApi.Order order = PrepareApi.order("LP00000001");
        assertTrue(order.paid);
        assertEquals(9.9, order.sum, 0.001);
        // Type 1 puts the sentence in the translate tab, where it is checked below. The order also
        // appears in the consumption records.
        assertEquals(1, PrepareApi.sentences(Long.parseLong(me)).get(0).type);
        assertTrue(post("http://test.server.example/records/queryConsumptionByUser", "cus_id", me, "pagenum", "1")
                .toString().contains("LP00000001"));

        click(main.findViewById(R.id.rl_prepare_translate));
        RecyclerView waiting = page(main, R.id.xr_translate);
        waitUntil("waiting for translation", () -> textOf(waiting).contains("我想去旅行"));
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void aBoughtSimilarSentenceIsTranslatedAtOnce() {
        String me = signIn("13800000001");
        collect(me, "今天天气很好啊");
        MainActivity main = openPrepare();
        RecyclerView list = page(main, R.id.xr_pending);
        waitUntil("the list", () -> rows(list) == 1);
        Dialog pay = orderDialog(list, "今天天气很好啊");
        // Buying the similar sentence replaces the content with it and brings that sentence's
        // ready translation. The sentence then goes straight to type 2 and is kept for study.
        click(((ListView) pay.findViewById(R.id.listview_similarity)).getChildAt(0).findViewById(R.id.item_trans_relayout));
        click(pay.findViewById(R.id.tv_pay));
        waitUntil("the list refreshed", () -> rows(list) == 0);
        PrepareApi.Sentence s = PrepareApi.sentences(Long.parseLong(me)).get(0);
        assertEquals("今天天气很好", s.content);
        assertEquals("The weather is nice today.", s.translate);
        assertTrue(s.type == 2 && s.isstudy);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_study_red).getVisibility());
    }

    @Test
    public void aWeChatPaymentIsConfirmedWhenTheScreenResumes() {
        String me = signIn("13800000001");
        collect(me, "我用微信付款");
        // Built with an ActivityController so the test can pause and resume the screen.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get().findViewById(R.id.rl_prepare));
        RecyclerView list = page(screen.get(), R.id.xr_pending);
        waitUntil("the list", () -> rows(list) == 1);
        Dialog pay = orderDialog(list, "我用微信付款");
        // The wx pay option is chosen, so PayTask is not used.
        click(pay.findViewById(R.id.rl_wechat_pay));
        click(pay.findViewById(R.id.tv_pay));
        waitUntil("the WeChat order", () -> "wx".equals(PrepareApi.order("LP00000001").pay_type));
        assertEquals("wx", SharedPreferencesUtils.get("answer_pay", ""));

        // WeChat's result screen reports success, but WeChat has not notified the backend: the order is not paid
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.nangch.broadcasereceiver.MYRECEIVER").putExtra("code", 0));
        run(50);
        // On resume the payment is checked. The backend has not marked it paid, so a refusal toast
        // shows and the row stays.
        screen.pause().resume();
        waitUntil("refused", () -> "订单支付失败".equals(toast()));
        assertEquals(1, rows(list));

        // Once the backend marks the order paid, the next resume refreshes the list and the
        // sentence becomes type 1.
        PrepareApi.paid("LP00000001");
        screen.pause().resume();
        waitUntil("the list refreshed", () -> rows(list) == 0);
        assertEquals(1, PrepareApi.sentences(Long.parseLong(me)).get(0).type);
    }

    @Test
    public void translatePages() {
        String me = signIn("13800000001");
        for (int i = 1; i <= 101; i++) {
            // 101 paid sentences wait for translation: 50 on page 1, and 100 after one drag at the
            // end.
            orderPaid(me, collect(me, "第" + i + "句要翻译"));
        }
        MainActivity main = openPrepare();
        click(main.findViewById(R.id.rl_prepare_translate));
        RecyclerView list = page(main, R.id.xr_translate);
        waitUntil("page 1", () -> rows(list) == 50);
        assertTrue(textOf(list).contains("第101句要翻译"));
        pagesAtTheEnd(list, 50, 100);
    }

    @Test
    public void aTranslatePageThatFailedIsAskedForAgain() {
        String me = signIn("13800000001");
        for (int i = 1; i <= 51; i++) {
            orderPaid(me, collect(me, "第" + i + "句要翻译"));
        }
        MainActivity main = openPrepare();
        click(main.findViewById(R.id.rl_prepare_translate));
        RecyclerView list = page(main, R.id.xr_translate);
        waitUntil("page 1", () -> rows(list) == 50);
        // The list endpoint fails for the page-2 request.
        BackendServer.fail("/collect/getAllCollectList", true);
        dragAtTheEnd(list);
        waitUntil("the failure", () -> "网络未连接，更新失败！".equals(toast()));
        // Clearing the toast means the second wait needs a new failure toast. That proves page 2
        // was asked for again after the first failure.
        ShadowToast.reset();
        dragAtTheEnd(list);
        waitUntil("page 2 asked for again", () -> "网络未连接，更新失败！".equals(toast()));
    }

    @Test
    public void tabsThatNeverLoadedEndAFailedPull() {
        signIn("13800000001");
        // The list endpoint fails before any tab loads.
        BackendServer.fail("/collect/getAllCollectList", true);
        MainActivity main = openPrepare();
        int[] tabs = {R.id.rl_prepare_answer, R.id.rl_prepare_library, R.id.rl_prepare_pending};
        int[] lists = {R.id.xr_answer, R.id.xr_library, R.id.xr_pending};
        for (int i = 0; i < 3; i++) {
            click(main.findViewById(tabs[i]));
            settle();
            // For each tab, StudyTest.refreshingAfterFailure must report false, meaning the pull
            // did not stay running after the failure.
            assertFalse(StudyTest.refreshingAfterFailure(page(main, lists[i]), "/collect/getAllCollectList", true));
        }
    }

    // ---- helpers, also used by AnswerTest, LibraryTest, StudyTest and PushTest ----

    /** Collects a chat sentence for the user (as the chat send paths do); answers its id. */
    public static long collect(String me, String text) {
        PrepareApi.collect(Long.parseLong(me), text);
        // The id comes from the last of the user's sentences, so this relies on a new sentence
        // being added at the end.
        List<PrepareApi.Sentence> mine = PrepareApi.sentences(Long.parseLong(me));
        return mine.get(mine.size() - 1).collect_id;
    }

    static void grasp(String me, long id) {
        // With needStudy false the sentence is mastered without being kept for study.
        post("http://test.server.example/collect/graspCollectStatus", "cus_id", me, "collect_id", id + "", "needStudy", "false");
    }

    /** Orders a human translation of the sentence as the user and has the pay provider notify that it is paid. */
    public static void orderPaid(String me, long id) {
        try {
            // The order endpoint answers data.order.serial_id. Marking that serial paid does what
            // the provider's notify would do.
            PrepareApi.paid(post("http://test.server.example/collect/translateCollectForOrder", "cus_id", me, "collect_id", id + "",
                    "mac", "android", "order", "5").getJSONObject("data").getJSONObject("order").getString("serial_id"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the main screen and its Prepare page, as the user taps it. */
    static MainActivity openPrepare() {
        // MainActivity opens on its chat page, and the tap switches it to Prepare.
        MainActivity main = open(MainActivity.class);
        click(main.findViewById(R.id.rl_prepare));
        return main;
    }

    static RecyclerView page(MainActivity main, int list) {
        return main.findViewById(list);
    }

    /** The row showing this text. */
    static View row(RecyclerView list, String text) {
        // Only laid-out children are searched, and the first whose text contains the string is
        // returned. The given text should therefore appear in one visible row only.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The message includes the whole list's text to show what was there.
        throw new AssertionError("no row " + text + " in " + textOf(list));
    }

    /** A drag on the list (a finger moving up). */
    static void drag(RecyclerView list) {
        // Down at y 300, a move to 200 after 50 ms, and up at 100 ms, all at x 100: a 100-pixel
        // upward drag.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /**
     * Page 1 shows (first rows); a drag away from the end loads nothing, a drag at the end loads page 2 alone (then
     * rows in all).
     */
    static void pagesAtTheEnd(RecyclerView list, int first, int then) {
        waitUntil("page 1", () -> rows(list) == first);
        drag(list); // away from the end: nothing more loads
        settle();
        assertEquals(first, rows(list));
        dragAtTheEnd(list);
        waitUntil("page 2", () -> rows(list) == then);
        assertEquals(then, rows(list)); // page 2 alone, no page 3 beside it
    }

    /** The user scrolls to the end of the list and drags on there. */
    static void dragAtTheEnd(RecyclerView list) {
        // Scrolls to the last adapter item, then waits until the last visible position is at least
        // the item count minus 2.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("the end of the list", () -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition()
                >= list.getAdapter().getItemCount() - 2);
        drag(list);
    }

    /** The voice link of the row's sentence cannot be made: a second tap on play asks for it again. */
    static void voiceLinkAskedAgain(View play) {
        // The voice-path endpoint fails from here on, so each tap shows the failure toast.
        BackendServer.fail("/tencent/voice/createNewVoicePath", false);
        click(play);
        waitUntil("the failure", () -> "失败".equals(toast()));
        // With toasts reset, the second wait needs a new toast, proving the second tap asked for
        // the link again.
        ShadowToast.reset();
        click(play);
        waitUntil("asked for again", () -> "失败".equals(toast()));
    }

    /** Over a slow network (the voice takes 1 s to prepare) a tap on play returns at once, and the voice plays. */
    static void playsWithoutWaiting(String me, View play) {
        // Every source reports a 1000 ms duration and a 1000 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 1000));
        long before = SystemClock.uptimeMillis();
        play.performClick();
        // The click must return before that 1 s preparation would end, so the tap must not wait
        // for preparing.
        assertTrue(SystemClock.uptimeMillis() - before < 1000);
        waitUntil("the voice played to its end", () -> !SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));
    }

    /** Opens the row and orders its human translation: answers the price dialog. */
    private static Dialog orderDialog(RecyclerView list, String text) {
        click(row(list, text).findViewById(R.id.rl_1));
        click(row(list, text).findViewById(R.id.ll_pending_artificial));
        // The wait needs a showing dialog with a tv_pay button, since other dialogs, such as the
        // 200-sentence tip, can be the latest.
        waitUntil("the price dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the row's action, checks its question and confirms it. */
    private static void confirm(RecyclerView list, String text, int action, String question) {
        click(row(list, text).findViewById(R.id.rl_1));
        click(row(list, text).findViewById(action));
        // Then the confirmation dialog with this question is accepted.
        confirm(question);
    }

    /**
     * The media player plays only the sentence's voice as the backend serves it under the host (a 1 s clip), once
     * the backend has made it.
     */
    static void expectVoice(String me, String host, Supplier<PrepareApi.Sentence> sentence) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The sentence is fetched on each call, so a voice path the backend makes after setup
            // is still seen.
            String url = host + sentence.get().translate_voice;
            // Any other source, or a sentence with no voice path yet, gets null. The player thus
            // accepts only this sentence's URL under this host.
            if (sentence.get().translate_voice.isEmpty()
                    || !source.equals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)))) {
                return null;
            }
            try (InputStream in = new URL(url).openStream()) {
                // The served file must start with the RIFF header.
                assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            // A 1000 ms clip with no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }
}
