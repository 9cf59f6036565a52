/*
 * Tests the settings screen as the My tab reaches it. settings() waits until the tab has stored
 * the user's settings, taps the tab's settings row and builds SettingActivity from the Intent the
 * tab started. Each change is then checked in two places: the per-user preference key, a name
 * followed by the user id, and the backend Account from Store. flip and ProfileBeforeTest.pick act
 * as a finger on switches and pickers. BackendServer.fail drives the failed-deletion path.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.ProfileBeforeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;

import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Activity.My.AgreementActivity;
import com.example.lianpaienglish.Activity.My.SettingActivity;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.BackendServer;
import backend.Store;

/** The settings screen, opened from the My tab: study number, switches, sound reminder, agreements, log out, delete. */
public class SettingsTest extends AppTestCase {

    @Test
    public void studyNumberAndSwitchesAreSavedAndAgreementsOpen() throws Exception {
        String me = signIn("13500000001");
        // a is the backend's record of the account; its fields are read after each change.
        Account a = Store.account(Long.parseLong(me));
        SettingActivity s = settings(me);
        assertEquals("5句", text(s, R.id.tv_today_study_number));
        // Index 9 of the picker turns the 5句 default into 10句, and the number is both stored under
        // study_bydayid plus the user id and sent to the account.
        pick(s, R.id.rl_today_study_number, 9);
        assertEquals("10句", text(s, R.id.tv_today_study_number));
        waitUntil("the study number", () -> "10".equals(SharedPreferencesUtils.get("study_bydayid=" + me, "")));
        assertEquals(10, a.study_byday);

        // Autoplay starts on; switching it off is stored locally and also reaches the IM home
        // info, whose receiver flag becomes false.
        flip(s, R.id.switch_setting_play, true);
        waitUntil("autoplay off", () -> !(Boolean) SharedPreferencesUtils.get("setting_voiceid=" + me, true));
        assertFalse(post("http://test.app.example/tencent/getUserHomeInfo", "cus_id", me).getJSONObject("data").getBoolean("receiver"));
        // The collection reminder keeps the same pair in step: the preference and the account's
        // isremind_collect both become false.
        flip(s, R.id.switch_setting_gather, true);
        waitUntil("collect reminder off", () -> !(Boolean) SharedPreferencesUtils.get("remind_collectid=" + me, true));
        assertFalse(a.isremind_collect);
        flip(s, R.id.switch_setting_menu, true); // on while system messages show on the home list
        // This pair moves in opposite directions: the stored home_system flag turns true while the
        // account's isremind_menu turns false.
        waitUntil("system messages hidden", () -> (Boolean) SharedPreferencesUtils.get("home_systemid=" + me, false));
        assertFalse(a.isremind_menu);

        // Each agreement row opens AgreementActivity with its own type, 4 for the service
        // agreement and 3 for privacy; -9 is only the default for a missing extra.
        click(s.findViewById(R.id.rl_setting_serve_agreement));
        Intent serve = nextStarted();
        assertEquals(AgreementActivity.class.getName(), serve.getComponent().getClassName());
        assertEquals(4, serve.getIntExtra("type", -9));
        click(s.findViewById(R.id.rl_setting_privacy_agreement));
        assertEquals(3, nextStarted().getIntExtra("type", -9));
        click(s.findViewById(R.id.ll_setting_back));
        assertTrue(s.isFinishing());
    }

    @Test
    public void soundReminderAndItsHours() {
        String me = signIn("13500000002");
        Account a = Store.account(Long.parseLong(me));
        SettingActivity s = settings(me);
        // Default hours are 08:00 to 22:00; while the sound reminder is off, tapping a time row
        // gives only a toast.
        assertEquals("开始08:00-结束22:00", text(s, R.id.tv_start_and_end_time));
        click(s.findViewById(R.id.tv_start_time_select));
        assertEquals("声音提醒未开启", toast());
        flip(s, R.id.switch_setting_remind, false);
        waitUntil("the reminder on", () -> a.hasSound);

        // A 23:00 start is later than the 22:00 end, so it is refused and the start stays 08:00;
        // 07:30 is then accepted and saved to the account.
        pick(s, R.id.tv_start_time_select, 23, 0);
        assertEquals("开始时间不能大于结束时间！", toast());
        assertEquals("08:00", text(s, R.id.tv_start_time_select));
        pick(s, R.id.tv_start_time_select, 7, 30);
        waitUntil("the start", () -> a.sound_start.equals("07:30"));
        // Tapping the end label switches the editor from the start time to the end time and hides
        // the start selector.
        click(s.findViewById(R.id.tv_end_time));
        assertEquals(View.GONE, s.findViewById(R.id.tv_start_time_select).getVisibility());
        pick(s, R.id.tv_end_time_select, 23, 0);
        waitUntil("the end", () -> a.sound_end.equals("23:00"));
        assertEquals("开始07:30-结束23:00", text(s, R.id.tv_start_and_end_time));

        // Turning the reminder off keeps the chosen hours; sound_start is still 07:30.
        flip(s, R.id.switch_setting_remind, true);
        waitUntil("the reminder off", () -> !a.hasSound);
        assertEquals("07:30", a.sound_start);
    }

    @Test
    public void loggingOutAsksThenClearsTheLoginAndOpensLogin() {
        String me = signIn("13500000003");
        SettingActivity s = settings(me);
        // Cancelling the dialog leaves the screen open and the login untouched.
        click(s.findViewById(R.id.button_out_login));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist_cancel));
        assertFalse(s.isFinishing());
        click(s.findViewById(R.id.button_out_login));
        // Confirming opens login and finishes both settings and the main screen, held in
        // MainActivity.mainActivity. It empties cus_id and the token and sets login to 0.
        confirm("退出当前账号？");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(s.isFinishing());
        assertTrue(MainActivity.mainActivity.isFinishing());
        assertEquals("", SharedPreferencesUtils.get("cus_id", "x"));
        assertEquals("0", SharedPreferencesUtils.get("login", ""));
        assertEquals("", SharedPreferencesUtils.get("tokenid=" + me, "x"));
        // Logging out only changes the device; the backend account remains.
        assertNotNull(Store.account(Long.parseLong(me)));
    }

    @Test
    public void deletingTheAccountTakesThreeConfirmations() {
        String me = signIn("13500000004");
        SettingActivity s = settings(me);
        // Deletion asks three times; cancelling any one of them, here the second, stops it.
        click(s.findViewById(R.id.button_zhuxiao));
        confirm("是否注销用户？一旦注销后一切用户信息将丢失");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist_cancel)); // the second one
        assertFalse(s.isFinishing());

        click(s.findViewById(R.id.button_zhuxiao));
        confirm("是否注销用户？一旦注销后一切用户信息将丢失");
        confirm("请再次确认是否注销该用户？注销后一切数据将丢失");
        confirm("请最后确认是否注销该用户？确认后将直接注销用户");
        // Login opens right after the third confirmation; the 已注销！ toast and the removal from
        // Store come later, hence the wait.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(s.isFinishing());
        waitUntil("deleted", () -> "已注销！".equals(toast()));
        assertNull(Store.account(Long.parseLong(me)));
        assertEquals("", SharedPreferencesUtils.get("cus_id", "x"));
    }

    @Test
    public void aDeletionThatFailedSaysSo() {
        String me = signIn("13500000005");
        SettingActivity s = settings(me);
        // With the logout endpoint failing, all three confirmations end in the network-error toast
        // and the account stays.
        BackendServer.fail("/tencent/user/logoutUser", true);
        click(s.findViewById(R.id.button_zhuxiao));
        confirm("是否注销用户？一旦注销后一切用户信息将丢失");
        confirm("请再次确认是否注销该用户？注销后一切数据将丢失");
        confirm("请最后确认是否注销该用户？确认后将直接注销用户");
        waitUntil("the failure", () -> "网络异常，注销失败！".equals(toast()));
        assertNotNull(Store.account(Long.parseLong(me)));
    }

    /** The settings screen as the My tab opens it, once the tab has kept the user's settings. */
    private static SettingActivity settings(String me) {
        View my = MyTabTest.myTab();
        // A stored sound start of 08:00 shows the tab has kept this user's settings.
        waitUntil("the settings kept", () -> "08:00".equals(SharedPreferencesUtils.get("sound_startid=" + me, "")));
        click(my.findViewById(R.id.rl_setting));
        // Built from the Intent the tab started, so the screen gets the extras a real launch
        // would.
        return Robolectric.buildActivity(SettingActivity.class, nextStarted()).setup().get();
    }

    /** Flips a switch as a finger does (its listener acts only when pressed); checks its state before. */
    private static void flip(SettingActivity s, int id, boolean checkedBefore) {
        Switch sw = s.findViewById(id);
        assertEquals(checkedBefore, sw.isChecked());
        sw.setPressed(true);
        click(sw);
        // Released again after the click, as a finger would lift.
        sw.setPressed(false);
    }
}
