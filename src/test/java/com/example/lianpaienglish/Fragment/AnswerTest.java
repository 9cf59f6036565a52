/*
 * Exercises the Q&A tab of the Prepare page. It shows sentences that were collected and then
 * translated, and each opened row shows its translation, any question and any answer. State is
 * seeded directly in PrepareApi or through backend endpoints. openAnswer() reaches the tab through
 * PendingTest.openPrepare(), and ask() and shows() work the question bar of the fragment held in
 * the static Answer.answer. The tests cover row states, voice playback, questions paid before and
 * at asking time, paging, which row an index-based action reaches, typed text surviving a resize,
 * a slow voice, and receivers registered for the screen's lifetime.
 */
package com.example.lianpaienglish.Fragment;

import static com.example.lianpaienglish.Fragment.PendingTest.collect;
import static com.example.lianpaienglish.Fragment.PendingTest.dragAtTheEnd;
import static com.example.lianpaienglish.Fragment.PendingTest.openPrepare;
import static com.example.lianpaienglish.Fragment.PendingTest.pagesAtTheEnd;
import static com.example.lianpaienglish.Fragment.PendingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.AppTestCase;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.util.List;

import backend.PrepareApi;

/** Q&A: the sentences a person has translated, each with its question and answer; asking a paid question. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AnswerTest extends AppTestCase {

    @Test
    public void rowsShowTheirStateOpenAndPlay() {
        String me = signIn("13800000001");
        // Three rows are seeded: one with no question, one with a paid and posted question, and
        // one whose paid question has also been answered.
        long plain = translated(me, "这句没有问题");
        long asked = translated(me, "这句问过了");
        // The order is settled before the question is posted, so the post takes the paid path.
        payQuestion(me, asked);
        post("http://test.server.example/collect/sendQuestionById", "cus_id", me, "collect_id", asked + "", "str", "为什么这样说？");
        long answered = translated(me, "这句有解答");
        payQuestion(me, answered);
        post("http://test.server.example/collect/sendQuestionById", "cus_id", me, "collect_id", answered + "", "str", "能换个说法吗？");
        // The answer should also add a notice to the user's system messages, which the next
        // assertion reads from page 1.
        PrepareApi.answer(answered, "可以这样说。");
        assertTrue("the user is told in the system messages", post("http://test.server.example/system/getSystemMessageById",
                "cus_id", me, "pagenum", "1").toString().contains("“这句有解答”的提问已有解答"));
        RecyclerView list = openAnswer();
        waitUntil("the list", () -> rows(list) == 3);

        // Opening a row records it as seen under a per-user key built from the sentence id. The
        // key is empty before the first tap and "has" after it.
        assertEquals("", SharedPreferencesUtils.get("question" + plain + "id=" + me, ""));
        click(row(list, "这句没有问题").findViewById(R.id.ll_1));
        assertEquals("has", SharedPreferencesUtils.get("question" + plain + "id=" + me, ""));
        // An opened row reads line by line: the sentence, its translation, then the question
        // state. With no question it shows the ask label; otherwise it shows the question,
        // followed by an answer line when one exists.
        assertEquals("这句没有问题\nEnglish: 这句没有问题  \n提问\n", textOf(row(list, "这句没有问题")));
        click(row(list, "这句问过了").findViewById(R.id.ll_1));
        assertEquals("这句问过了\nEnglish: 这句问过了  \n提问: 为什么这样说？\n", textOf(row(list, "这句问过了")));
        click(row(list, "这句有解答").findViewById(R.id.ll_1));
        assertEquals("这句有解答\nEnglish: 这句有解答  \n提问: 能换个说法吗？\n解答: 可以这样说。\n", textOf(row(list, "这句有解答")));

        // get(0) is the first sentence collected, the plain one, whose play area is tapped next.
        PendingTest.expectVoice(me, "https://api.example/voice/", () -> PrepareApi.sentences(Long.parseLong(me)).get(0));
        click(row(list, "这句没有问题").findViewById(R.id.ll_2));
        // The stored stream-volume preference is what these tests take as playback having reached
        // its end.
        waitUntil("the voice played to its end", () -> !SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));
    }

    @Test
    public void aQuestionPaidForIsPostedAtOnce() {
        String me = signIn("13800000001");
        long id = translated(me, "这句已经付费");
        payQuestion(me, id);
        RecyclerView list = openAnswer();
        waitUntil("the list", () -> rows(list) == 1);
        ask(list, "这句已经付费", "这里为什么用过去时？");
        shows(list, "这句已经付费", "这里为什么用过去时？");
        PrepareApi.Sentence s = PrepareApi.sentences(Long.parseLong(me)).get(0);
        assertEquals("这里为什么用过去时？", s.question);
        // The paid flag is false again once the question has been posted.
        assertFalse(s.isquestionpay);
    }

    @Test
    @Config(shadows = PendingTest.PaidAlipay.class)
    public void anUnpaidQuestionOpensThePriceAndIsPostedOncePaid() {
        String me = signIn("13800000001");
        translated(me, "这句还没付费");
        RecyclerView list = openAnswer();
        waitUntil("the list", () -> rows(list) == 1);
        ask(list, "这句还没付费", "这个词是什么意思？");
        // The dialog is picked out by its pay button, since the latest dialog need not be the
        // price one.
        waitUntil("the price dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_answer_pay) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("¥ 9.90", ((TextView) pay.findViewById(R.id.tv_answer_pay_price)).getText().toString());
        // No pay method is preselected. Paying before choosing one only shows a toast, and the
        // sentence's question stays empty.
        assertFalse(((CheckBox) pay.findViewById(R.id.ck_answer_ali_pay)).isChecked());
        click(pay.findViewById(R.id.tv_answer_pay));
        assertEquals("未选择支付方式", toast());
        assertEquals("", PrepareApi.sentences(Long.parseLong(me)).get(0).question);

        // With the Alipay row chosen, PaidAlipay marks the order paid on the backend and reports
        // success.
        click(pay.findViewById(R.id.rl_answer_ali_pay));
        click(pay.findViewById(R.id.tv_answer_pay));
        waitUntil("paid", () -> "支付成功".equals(toast()));
        shows(list, "这句还没付费", "这个词是什么意思？");
        assertEquals("这个词是什么意思？", PrepareApi.sentences(Long.parseLong(me)).get(0).question);
        // Order serials count up from LP00000001 within a test, and this is the only order here.
        // Its kind marks it as a question order.
        assertTrue(PrepareApi.order("LP00000001").paid);
        assertEquals("question", PrepareApi.order("LP00000001").kind);
    }

    @Test
    public void pagesLoadAtTheEndOneAtATime() {
        String me = signIn("13800000001");
        // 101 sentences give a page 1 of 50 and a page 2 of 50. The one left over belongs to a
        // page 3, which must not load.
        for (int i = 1; i <= 101; i++) {
            translated(me, "第" + i + "句有译文");
        }
        pagesAtTheEnd(openAnswer(), 50, 100);
    }

    @Test
    public void aRowOfAnEarlierPageIsTheOneUsed() {
        String me = signIn("13800000001");
        for (int i = 1; i <= 51; i++) {
            translated(me, "第" + i + "句有译文");
        }
        RecyclerView list = openAnswer();
        waitUntil("page 1", () -> rows(list) == 50);
        dragAtTheEnd(list);
        waitUntil("page 2", () -> rows(list) == 51);
        // The row page 2 added sits at index 50. The move below names index 0, and the assertions
        // check which sentence it reached.
        Answer.answer.change(50);
        Answer.answer.gotoLibrary(0); // the newest sentence, at the top of page 1
        List<PrepareApi.Sentence> mine = PrepareApi.sentences(Long.parseLong(me));
        // The list is newest first, so list row 0 is the last sentence collected, mine.get(50).
        // That sentence becomes type 3, while the oldest, mine.get(0), keeps type 2.
        waitUntil("the first row in the library", () -> mine.get(50).type == 3);
        assertEquals(2, mine.get(0).type);
    }

    @Test
    public void theQuestionBeingTypedStays() {
        String me = signIn("13800000001");
        translated(me, "这句要提问");
        RecyclerView list = openAnswer();
        waitUntil("the list", () -> rows(list) == 1);
        View bar = Answer.answer.getView().findViewById(R.id.dialog_answer);
        EditText input = Answer.answer.getView().findViewById(R.id.answer_edittext);
        // Text typed before the ask tap should be cleared when the bar opens for a row.
        input.setText("上一个问题");
        click(row(list, "这句要提问").findViewById(R.id.ll_1));
        click(row(list, "这句要提问").findViewById(R.id.ll_answer));
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay()); // the keyboard takes half the screen
        display.setHeight(ShadowDisplay.getDefaultDisplay().getHeight() / 2);
        // A new layout pass makes the fragment see the smaller height, which is when the bar
        // shows.
        bar.requestLayout();
        waitUntil("the question bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals("", input.getText().toString());
        // New text must survive a further layout pass and 100 ms of running. A relayout must not
        // reset the input.
        input.setText("这里为什么");
        input.requestLayout();
        run(100);
        assertEquals("这里为什么", input.getText().toString());
    }

    @Test
    public void aVoiceOverASlowNetworkLeavesTheScreenFree() {
        String me = signIn("13800000001");
        long id = translated(me, "这句慢慢播放");
        // The voice path is made in advance, so the tap only has to prepare and play it.
        post("http://test.server.example/tencent/voice/createNewVoicePath", "cus_id", me, "content_id", id + "");
        RecyclerView list = openAnswer();
        waitUntil("the list", () -> rows(list) == 1);
        PendingTest.playsWithoutWaiting(me, row(list, "这句慢慢播放").findViewById(R.id.ll_2));
    }

    @Test
    public void theReceiverGoesWithTheScreen() {
        signIn("13800000001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        click(screen.get().findViewById(R.id.rl_prepare));
        click(screen.get().findViewById(R.id.rl_prepare_answer));
        settle();
        // While the Q&A tab is open, two receivers listen for this pay-result action. The action
        // string must match exactly.
        Intent paid = new Intent("com.nangch.broadcasereceiver.MYRECEIVER");
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(paid).size());
        // Destroying the screen must unregister both receivers.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(paid).size());
    }

    /** A sentence a person has translated (it goes to Q&A); answers its id. */
    private static long translated(String me, String text) {
        long id = collect(me, text);
        // The translation is "English: " plus the sentence, which is the second line the row
        // assertions expect.
        PrepareApi.translated(id, "English: " + text);
        return id;
    }

    /** The user orders a question about the sentence and the pay provider notifies the backend that it is paid. */
    private static void payQuestion(String me, long id) {
        try {
            // Orders a question with pay_type zfb, then feeds the returned pay_serial to
            // PrepareApi.paid, as the provider's notify would.
            PrepareApi.paid(post("http://test.server.example/collect/getQuestionOrder", "cus_id", me, "collect_id", id + "",
                    "mac", "android", "pay_type", "zfb").getJSONObject("data").getString("pay_serial"));
        } catch (Exception e) {
            // JSON lookups throw checked exceptions. Rethrowing them as AssertionError fails the
            // test with the cause attached.
            throw new AssertionError(e);
        }
    }

    private static RecyclerView openAnswer() {
        MainActivity main = openPrepare();
        click(main.findViewById(R.id.rl_prepare_answer));
        // The tab's list is looked up through MainActivity, which holds the fragment's views.
        return main.findViewById(R.id.xr_answer);
    }

    /** Waits until the reloaded list has the question on the sentence's row, then opens the row to read it. */
    private static void shows(RecyclerView list, String sentence, String question) {
        // The question line reads "提问: " plus the question once the list has reloaded with it.
        waitUntil("the question", () -> ((TextView) row(list, sentence).findViewById(R.id.ed_issue)).getText().toString()
                .equals("提问: " + question));
        click(row(list, sentence).findViewById(R.id.ll_1));
        // After the row opens, the question is its last line, so no answer line follows.
        assertTrue(textOf(row(list, sentence)).endsWith("\n提问: " + question + "\n"));
    }

    /** Opens the row, taps 提问, types the question and sends it. */
    private static void ask(RecyclerView list, String sentence, String question) {
        // The row is opened first, and its ask button is checked to be visible before the tap.
        click(row(list, sentence).findViewById(R.id.ll_1));
        View askButton = row(list, sentence).findViewById(R.id.ll_answer);
        assertEquals(View.VISIBLE, askButton.getVisibility());
        click(askButton);
        EditText input = Answer.answer.getView().findViewById(R.id.answer_edittext);
        input.setText(question);
        // The keyboard's send action submits. Whether that posts the question or opens the price
        // dialog depends on whether the sentence is paid for.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }
}
