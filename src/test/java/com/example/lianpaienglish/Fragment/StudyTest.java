/*
 * Robolectric tests of the Study page's three tabs (today's study, review and test) and of the
 * backend rules behind them. Each test seeds the in-process backend over HTTP with the helpers at
 * the end: inStudy collects a sentence, studied replays an earlier day's load and opens, and day
 * moves StudyApi's clock. It then opens MainActivity, taps through the tabs and checks rows, dots,
 * toasts and playback, or reads the lists back through listed and field. Any test that calls day
 * with a nonzero value must call day(0) before the app runs again, as studied does, or later loads
 * see the wrong date.
 */
package com.example.lianpaienglish.Fragment;

import static com.example.lianpaienglish.Fragment.PendingTest.collect;
import static com.example.lianpaienglish.Fragment.PendingTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.AppTestCase;
import com.example.lianpaienglish.R;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.PrepareApi;
import backend.StudyApi;

/** The Study tabs (page 2 of the main screen): today's study, review and test, and their red dots. */
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StudyTest extends AppTestCase {

    @Test
    public void tabsShowTheirListsAndRedDots() {
        String me = signIn("13800000001");
        // The sentence opened yesterday is due for review today, so it belongs to the review tab
        // and not to today's study.
        studied(me, 1, inStudy(me, "我昨天学过"));
        inStudy(me, "我今天要学");
        MainActivity main = openStudy();
        RecyclerView today = main.findViewById(R.id.xr_today_study);
        waitUntil("today's study", () -> rows(today) == 1);
        assertTrue(textOf(today).contains("我今天要学"));
        // The open tab's title takes this colour and the others take the colour checked after the
        // switch below; the open tab's own dot stays hidden.
        assertEquals(0xFF8F221B, ((TextView) main.findViewById(R.id.tv_today_study)).getCurrentTextColor());
        // The dot of the open tab is gone, review has a due row so its dot shows, and the test tab
        // has nothing opened today so its dot is gone.
        assertEquals(View.GONE, main.findViewById(R.id.view_is_study).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_is_review).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_is_test).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_study_red).getVisibility());

        click(main.findViewById(R.id.rl_study_review));
        RecyclerView review = main.findViewById(R.id.xr_today_review);
        // Waiting on the study dot too ensures the switch has finished, since that dot only
        // appears once study is no longer the open tab.
        waitUntil("the review", () -> rows(review) == 1 && main.findViewById(R.id.view_is_study).getVisibility() == View.VISIBLE);
        assertTrue(textOf(review).contains("我昨天学过"));
        assertEquals(0xFF8F221B, ((TextView) main.findViewById(R.id.tv_study_review)).getCurrentTextColor());
        assertEquals(0xFF333333, ((TextView) main.findViewById(R.id.tv_today_study)).getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.view_is_review).getVisibility());

        click(main.findViewById(R.id.rl_study_test));
        waitUntil("the test's dots", () -> main.findViewById(R.id.view_is_review).getVisibility() == View.VISIBLE);
        // The test tab's title is stored as the open tab.
        assertEquals("今日测验", Study.study.open);
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_is_study).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.view_is_test).getVisibility());
    }

    @Test
    public void todaysStudyOpensARowAndPlaysItsVoice() {
        String me = signIn("13800000001");
        // Six sentences are collected but a day's share is five, so only the first five are
        // listed.
        for (int i = 1; i <= 6; i++) {
            inStudy(me, "第" + i + "句学习");
        }
        MainActivity main = openStudy();
        RecyclerView list = main.findViewById(R.id.xr_today_study);
        waitUntil("the day's share", () -> rows(list) == 5);
        assertTrue(textOf(list).contains("第5句学习") && !textOf(list).contains("第6句学习"));
        View row = row(list, "第2句学习");
        // An unopened row shows the red oval; opening it expands ll_study, swaps in the grey oval
        // and sends study status "1".
        assertEquals(R.drawable.pending_red_oval, shadowOf(row.findViewById(R.id.iv_study_is_look).getBackground()).getCreatedFromResId());
        click(row.findViewById(R.id.rl_study_item));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_study).getVisibility());
        assertEquals(R.drawable.gary_ovel_bg, shadowOf(row.findViewById(R.id.iv_study_is_look).getBackground()).getCreatedFromResId());
        waitUntil("its status sent", () -> field(me, 0, "第2句学习", "status").equals("1"));

        // Index 1 is the second sentence collected, which is the row opened above.
        PrepareApi.Sentence s = PrepareApi.sentences(Long.parseLong(me)).get(1);
        PendingTest.expectVoice(me, "https://server.example/voice/", () -> s);
        click(row.findViewById(R.id.ll_study));
        // The test treats a non-empty value under this key as the sign that the voice played to
        // its end.
        waitUntil("the voice played to its end", () -> !SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));
    }

    @Test
    public void reviewOpensADueRowAndPlaysItsVoice() {
        String me = signIn("13800000001");
        // The second studied call opens nothing, yet the sentence it loaded yesterday is still
        // listed for review, so a sentence in a past day's load is due whether or not it was
        // opened.
        studied(me, 1, inStudy(me, "昨天学的第一句"));
        inStudy(me, "昨天学的第二句");
        studied(me, 1);
        inStudy(me, "今天才学");
        MainActivity main = openStudy();
        click(main.findViewById(R.id.rl_study_review));
        RecyclerView list = main.findViewById(R.id.xr_today_review);
        waitUntil("the sentences due", () -> rows(list) == 2);
        assertFalse(textOf(list).contains("今天才学"));
        View row = row(list, "昨天学的第二句");
        assertEquals(R.drawable.pending_red_oval, shadowOf(row.findViewById(R.id.iv_study_is_look).getBackground()).getCreatedFromResId());
        click(row.findViewById(R.id.rl_study_item));
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_study).getVisibility());
        assertEquals(R.drawable.gary_ovel_bg, shadowOf(row.findViewById(R.id.iv_study_is_look).getBackground()).getCreatedFromResId());
        // Opening a row in review sends status "2"; the unopened first row keeps the "1" set when
        // it was studied yesterday.
        waitUntil("its status sent", () -> field(me, 1, "昨天学的第二句", "status").equals("2"));
        assertEquals("1", field(me, 1, "昨天学的第一句", "status"));

        PrepareApi.Sentence s = PrepareApi.sentences(Long.parseLong(me)).get(1);
        PendingTest.expectVoice(me, "https://api.example/voice/", () -> s);
        click(row.findViewById(R.id.ll_study));
        waitUntil("the voice played to its end", () -> !SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));
    }

    @Test
    public void todaysTestSubmitsRightAndWrong() {
        String me = signIn("13800000001");
        long known = inStudy(me, "这句我会了");
        long unknown = inStudy(me, "这句还不会");
        inStudy(me, "这句还没看");
        // Both are opened today, so they enter today's test; the third sentence is collected but
        // never opened and stays out.
        studied(me, 0, known, unknown);
        MainActivity main = openStudy();
        waitUntil("the test's dot", () -> main.findViewById(R.id.view_is_test).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.rl_study_test));
        RecyclerView list = main.findViewById(R.id.xr_today_test);
        waitUntil("the studied sentences", () -> rows(list) == 2);
        assertFalse(textOf(list).contains("这句还没看"));

        click(row(list, "这句我会了").findViewById(R.id.ll_1));
        assertEquals(View.VISIBLE, row(list, "这句我会了").findViewById(R.id.ll_test).getVisibility());
        PrepareApi.Sentence s = PrepareApi.sentences(Long.parseLong(me)).get(0);
        PendingTest.expectVoice(me, "https://api.backend.example/voice/", () -> s);
        click(row(list, "这句我会了").findViewById(R.id.ll_test));
        waitUntil("the voice played to its end", () -> !SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));

        click(row(list, "这句我会了").findViewById(R.id.ll_submit));
        // Submitting before choosing right or wrong is refused with a toast and sends nothing.
        assertEquals("请先判断是否已经掌握该句的英文", toast());
        click(row(list, "这句我会了").findViewById(R.id.ll_right));
        click(row(list, "这句我会了").findViewById(R.id.ll_submit));
        waitUntil("mastered", () -> "该句已掌握！".equals(toast()));
        // A right answer marks the sentence mastered and takes it out of study.
        assertTrue(s.mastered && !s.isstudy);
        waitUntil("the test reloaded", () -> submitted(list, "这句我会了"));

        click(row(list, "这句还不会").findViewById(R.id.ll_wrong));
        click(row(list, "这句还不会").findViewById(R.id.ll_submit));
        waitUntil("not mastered", () -> "该句未掌握，将继续推送学习！".equals(toast()));
        PrepareApi.Sentence u = PrepareApi.sentences(Long.parseLong(me)).get(1);
        // A wrong answer leaves the sentence unmastered and still in study; its test row is kept
        // and it becomes due for review tomorrow.
        assertTrue(!u.mastered && u.isstudy);
        assertEquals("true", field(me, 2, "这句还不会", "submit")); // its test kept today, due for review tomorrow
        assertEquals(LocalDate.now().plusDays(1).toString(), field(me, 2, "这句还不会", "review_date"));
        waitUntil("the test reloaded", () -> submitted(list, "这句还不会"));
    }

    @Test
    public void theDaysShareTheReviewCurveAndRefusals() {
        String me = signIn("13800000001");
        long first = inStudy(me, "第1句");
        for (int i = 2; i <= 6; i++) {
            inStudy(me, "第" + i + "句");
        }
        // Day 3 loads the first five as that day's share; the sixth waits for the next day.
        day(3);
        assertEquals(5, listed(me, 0).length()); // study_byday
        post("http://test.server.example/study/updateStudyStatus", "cus_id", me, "collect_id", first + "");
        day(2);
        // Two days ago the sixth sentence was the only one left to share.
        assertEquals("第6句", field(me, 0, "第6句", "content"));
        assertEquals(1, listed(me, 0).length());
        // All five loaded on day 3 are due for review two days ago.
        assertEquals(5, listed(me, 1).length());
        assertEquals(200, status(post("http://test.server.example/study/updateReviewStatus", "cus_id", me, "collect_id", first + "")));
        // Reviewing two days ago sets the next review for two days on, which is the real today.
        assertEquals(LocalDate.now().toString(), field(me, 1, "第1句", "review_date")); // 2 days on
        day(1);
        // A day later the sentence is not yet due for review, and it was already studied, so both
        // updates get 400.
        assertEquals(400, status(post("http://test.server.example/study/updateReviewStatus", "cus_id", me, "collect_id", first + "")));
        assertEquals(400, status(post("http://test.server.example/study/updateStudyStatus", "cus_id", me, "collect_id", first + "")));
        day(0);
        assertEquals(0, listed(me, 0).length());
        assertEquals(200, status(post("http://test.server.example/study/updateReviewStatus", "cus_id", me, "collect_id", first + "")));
        assertEquals("2", field(me, 1, "第1句", "status"));
        // A second review, made on its due date, sets status "2" and moves the next review four
        // days on.
        assertEquals(LocalDate.now().plusDays(4).toString(), field(me, 1, "第1句", "review_date"));
        // Reviewing today puts the sentence into today's test list.
        assertEquals(1, listed(me, 2).length()); // reviewed today: in today's test
        assertEquals(200, status(post("http://test.server.example/study/updateTestTime", "cus_id", me, "collect_id", first + "")));
        assertEquals(400, status(post("http://test.server.example/study/updateTestStatus", "cus_id", me, "collect_id", first + "")));
        // The backend is expected to refuse both of these test-status updates.
        assertEquals(400, status(post("http://test.server.example/study/updateTestStatus", "cus_id", me, "collect_id", (first + 5) + "")));
    }

    @Test
    public void todaysStudyEndsARefusedRefresh() {
        // Todays-study setup: one sentence is collected, the page is opened and the helper waits
        // until its single row shows.
        RecyclerView list = todaysStudy();
        // false is a refusal rather than a network error, and the list must still leave its
        // refreshing state.
        assertFalse(refreshingAfterFailure(list, "/study/getTodayStudy", false));
        assertEquals("失败", toast());
    }

    @Test
    public void todaysStudyEndsARefreshWithoutNetwork() {
        assertFalse(refreshingAfterFailure(todaysStudy(), "/study/getTodayStudy", true));
    }

    @Test
    public void reviewEndsARefreshWithoutNetworkAndSaysSo() {
        String me = signIn("13800000001");
        studied(me, 1, inStudy(me, "昨天学的"));
        MainActivity main = openStudy();
        click(main.findViewById(R.id.rl_study_review));
        RecyclerView list = main.findViewById(R.id.xr_today_review);
        waitUntil("the review", () -> rows(list) == 1);
        // With true the reload fails as a network error, so the review list ends the refresh,
        // shows the network toast and keeps its earlier rows.
        assertFalse(refreshingAfterFailure(list, "/study/getTodayStudy", true));
        assertEquals("网络异常,请稍后再试！", toast());
        assertTrue(textOf(list).contains("昨天学的"));
    }

    @Test
    public void reviewPlaysOnlyTheSecondVoiceTappedWhileTheFirstPrepares() {
        String me = signIn("13800000001");
        // Both voices are made at the backend first, so each tap goes straight to a player instead
        // of waiting for a voice to be created.
        studied(me, 1, voiced(me, inStudy(me, "昨天学的第一句")), voiced(me, inStudy(me, "昨天学的第二句")));
        MainActivity main = openStudy();
        click(main.findViewById(R.id.rl_study_review));
        RecyclerView list = main.findViewById(R.id.xr_today_review);
        waitUntil("the review", () -> rows(list) == 2);
        assertOnlySecondPlays(me, list, "昨天学的第一句", "昨天学的第二句");
    }

    @Test
    public void todaysStudyPlaysOnlyTheSecondVoiceTappedWhileTheFirstPrepares() {
        String me = signIn("13800000001");
        voiced(me, inStudy(me, "今天学的第一句"));
        voiced(me, inStudy(me, "今天学的第二句"));
        MainActivity main = openStudy();
        RecyclerView list = main.findViewById(R.id.xr_today_study);
        waitUntil("today's study", () -> rows(list) == 2);
        assertOnlySecondPlays(me, list, "今天学的第一句", "今天学的第二句");
    }

    @Test
    public void aRefusedTestAnswerIsNotShownAsMastered() {
        String me = signIn("13800000001");
        studied(me, 0, inStudy(me, "这句我会了"));
        MainActivity main = openStudy();
        click(main.findViewById(R.id.rl_study_test));
        RecyclerView list = main.findViewById(R.id.xr_today_test);
        waitUntil("the test", () -> rows(list) == 1);
        // The backend refuses the answer; the sentence must stay unmastered.
        BackendServer.fail("/study/updateTestStatus", false);
        click(row(list, "这句我会了").findViewById(R.id.ll_right));
        click(row(list, "这句我会了").findViewById(R.id.ll_submit));
        waitUntil("the refusal", () -> "失败".equals(toast()));
        assertFalse(PrepareApi.sentences(Long.parseLong(me)).get(0).mastered);
    }

    // ---- helpers ----

    /** Today's study of one sentence, open. */
    static RecyclerView todaysStudy() {
        inStudy(signIn("13800000001"), "今天要学的");
        RecyclerView list = openStudy().findViewById(R.id.xr_today_study);
        waitUntil("today's study", () -> rows(list) == 1);
        return list;
    }

    /** The list is refreshed, as a pull does, while its reload (path) fails; answers whether its "正在刷新..." row still shows. */
    static boolean refreshingAfterFailure(RecyclerView list, String path, boolean network) {
        BackendServer.fail(path, network);
        long answered = BackendServer.answered();
        ((XRecyclerView) list).refresh();
        waitUntil("the failed reload", () -> BackendServer.answered() > answered);
        run(100);
        return list.getChildAt(0).getHeight() > 0;
    }

    /** The sentence's voice made at the backend, as its first play asks; answers the id. */
    static long voiced(String me, long id) {
        // Makes the voice file the first play would otherwise ask for, so the voice plays without
        // waiting for it to be created.
        post("http://test.server.example/tencent/voice/createNewVoicePath", "cus_id", me, "content_id", id + "");
        return id;
    }

    /**
     * The user opens two rows and taps the first voice, then the second while the first still prepares (500 ms, a
     * player that throws as a device's does when started unprepared): the first is let go, the second plays to its end.
     */
    static void assertOnlySecondPlays(String me, RecyclerView list, String first, String second) {
        List<MediaPlayer> players = new ArrayList<>();
        // ASSERT makes any call made in the wrong state, such as starting a player still
        // preparing, fail the test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        // Each source lasts 1000 ms and takes 500 ms to prepare, so the 2000 ms run below covers
        // 500 ms of preparing plus 1000 ms of playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 500));
        click(row(list, first).findViewById(R.id.rl_study_item));
        click(row(list, second).findViewById(R.id.rl_study_item));
        click(row(list, first).findViewById(R.id.ll_study));
        click(row(list, second).findViewById(R.id.ll_study));
        run(2000);
        // Exactly one player per tap: the first must be released, not started, and the second must
        // finish and be released, so both end in END.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertFalse(SharedPreferencesUtils.get("streamVolumeStudyid=" + me, "").equals(""));
    }

    /** Today's list of a type (0 study, 1 review, 2 test) as the app gets it. */
    static JSONArray listed(String me, int type) {
        try {
            return post("http://test.server.example/study/getTodayStudy", "cus_id", me, "type", type + "")
                    .getJSONObject("data").getJSONArray("data");
        } catch (JSONException e) {
            // Wraps the checked exception so callers need not declare it; a reply without data
            // fails the test.
            throw new AssertionError(e);
        }
    }

    /** A field of the sentence's row in today's list of a type. */
    static String field(String me, int type, String text, String key) {
        JSONArray rows = listed(me, type);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.optJSONObject(i).optString("content").equals(text)) {
                return rows.optJSONObject(i).optString(key);
            }
        }
        // A sentinel instead of null, so a missing row shows up as a plain mismatch in
        // assertEquals.
        return "no row";
    }

    static int status(JSONObject reply) {
        // A reply without a status gives 0.
        return reply.optInt("status");
    }

    /** Whether the test row refuses a change as submitted. */
    static boolean submitted(RecyclerView list, String text) {
        // Cleared so the toast checked below can only come from this tap.
        ShadowToast.reset();
        click(row(list, text).findViewById(R.id.ll_wrong));
        return "今日测验已提交 无法修改！".equals(toast());
    }

    /** Collects the sentences and confirms their machine translation, as the user does in Pending: into study. */
    static long inStudy(String me, String text) {
        long id = collect(me, text);
        // needStudy true is the confirmation that moves the collected sentence into study; the id
        // is returned for later posts.
        post("http://test.server.example/collect/graspCollectStatus", "cus_id", me, "collect_id", id + "", "needStudy", "true");
        return id;
    }

    /** Sets the backend's clock some days back. */
    static void day(int daysAgo) {
        // A negative offset sets the clock that many days back; day(0) gives the real time again.
        StudyApi.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-daysAgo));
    }

    /** Some days ago, the app loaded the day's study and opened these sentences. */
    static void studied(String me, int daysAgo, long... ids) {
        day(daysAgo);
        // This load, with its page of 35, assigns the day's share as the app's first load of that
        // day would; the opens below then count on that day.
        post("http://test.server.example/study/getTodayStudy", "cus_id", me, "type", "0", "pagenum", "1", "pagesize", "35");
        for (long id : ids) {
            post("http://test.server.example/study/updateStudyStatus", "cus_id", me, "collect_id", id + "");
        }
        // Puts the clock back so the app and later posts see today.
        day(0);
    }

    /** Opens the main screen and its Study page, as the user taps it. */
    static MainActivity openStudy() {
        MainActivity main = open(MainActivity.class);
        // The Study tab is page 2 of the main screen; today's study is open first.
        click(main.findViewById(R.id.rl_study));
        return main;
    }
}
