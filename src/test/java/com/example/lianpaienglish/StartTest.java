/*
 * Checks the first-launch screens: the splash's routing and its back press, the agreement dialog,
 * the intro pager and the pages that show backend texts. splash() creates StartActivit, runs the
 * looper past its 2 s delay and returns the class the splash started. This lets one test change
 * SharedPreferences between calls and see each route. dot and page read drawables and WebView
 * content through Robolectric shadows.
 */
package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Activity.My.AgreementActivity;
import com.example.lianpaienglish.Activity.My.MyProfileBeforeActivity;
import com.example.lianpaienglish.Activity.My.StudyWayActivity;
import com.example.lianpaienglish.Activity.Start.StartActivit;
import com.example.lianpaienglish.Activity.Start.StartAgreementActivity;
import com.example.lianpaienglish.Activity.Start.StartIndexesActivity;
import com.example.lianpaienglish.Utils.Constants;
import com.example.lianpaienglish.Utils.IndexViewPager;
import com.example.lianpaienglish.Utils.MyApplication;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The screens of the first launch: splash, agreement dialog, intro pages, and the system text pages. */
public class StartTest extends AppTestCase {

    @Test
    public void splashRoutesByTheStoredState() {
        // No flags means the agreement; register 1 means login; adding login 1 means the main
        // screen, so login is checked ahead of register.
        assertEquals(StartAgreementActivity.class.getName(), splash()); // first launch: no prefs file yet
        SharedPreferencesUtils.put("register", "1");
        assertEquals(LoginActivity.class.getName(), splash());
        SharedPreferencesUtils.put("login", "1");
        assertEquals(MainActivity.class.getName(), splash());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<StartActivit> splash = Robolectric.buildActivity(StartActivit.class).setup();
        // Back finishes the splash; once it is destroyed, nothing opens even after its 2 s delay
        // has passed.
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        run(2100);
        assertNull(nextStarted());
    }

    @Test
    public void agreementDialogSwitchesTextsAndConsentOpensTheIntro() {
        StartAgreementActivity a = open(StartAgreementActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tv_agreement_content);
        // The dialog starts on the service agreement; each tab tap reloads the content view with
        // the other text.
        waitUntil("the service agreement", () -> content.getText().toString().contains("本应用提供聊天练习"));
        click(dialog.findViewById(R.id.rl_privacy_agreement));
        waitUntil("the privacy agreement", () -> content.getText().toString().contains("我们只保存"));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.view_privacy_agreement).getVisibility());
        click(dialog.findViewById(R.id.rl_serve_agreement));
        waitUntil("the service agreement again", () -> content.getText().toString().contains("本应用提供聊天练习"));

        Constants.wx_api = null; // statics outlive a test
        // Both statics are set only by consenting: null before the tap, set after it.
        assertNull(MyApplication.mSharedpreferences);
        click(dialog.findViewById(R.id.tv_consent_agreement));
        assertEquals(StartIndexesActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNotNull(Constants.wx_api);
        assertNotNull(MyApplication.mSharedpreferences);
    }

    @Test
    public void disagreeClosesTheApp() {
        StartAgreementActivity a = open(StartAgreementActivity.class);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_disagree_agreement));
        assertTrue(a.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void introPagesShowTheirDotAndLeadToLoginOrTheProfile() {
        StartIndexesActivity a = open(StartIndexesActivity.class);
        IndexViewPager pager = a.findViewById(R.id.start_index_viewpager);
        // Each dot's image is read back as the resource its background came from.
        assertEquals(R.mipmap.index_one_icon, dot(a, R.id.iv_index_one));
        // Moving to page 1 swaps the dots: the first shows index_two_icon and the second
        // index_one_icon.
        pager.setCurrentItem(1);
        run(500);
        assertEquals(R.mipmap.index_two_icon, dot(a, R.id.iv_index_one));
        assertEquals(R.mipmap.index_one_icon, dot(a, R.id.iv_index_two));
        // The information button leads to the profile screen with type 0 and closes the intro.
        click(a.findViewById(R.id.tv_to_information));
        Intent profile = nextStarted();
        assertEquals(MyProfileBeforeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(0, profile.getIntExtra("type", -1));
        assertTrue(a.isFinishing());

        // Opened with int set to 1, the second dot already shows index_one_icon; the skip button
        // goes to login.
        StartIndexesActivity b = open(StartIndexesActivity.class, "int", "1");
        assertEquals(R.mipmap.index_one_icon, dot(b, R.id.iv_index_two));
        click(b.findViewById(R.id.button_pass));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(b.isFinishing());
    }

    @Test
    public void systemTextPagesShowTheBackendTexts() {
        AgreementActivity privacy = open(AgreementActivity.class, "type", 3);
        assertEquals("隐私政策", textOf(privacy.findViewById(R.id.tv_agreement_name)).trim());
        waitUntil("the privacy text", () -> page(privacy.findViewById(R.id.wv_agreement)).contains("我们只保存"));
        AgreementActivity copyright = open(AgreementActivity.class, "type", 7);
        waitUntil("the certificate", () -> page(copyright.findViewById(R.id.wv_agreement)).contains("软件著作权证书"));
        StudyWayActivity way = open(StudyWayActivity.class);
        waitUntil("the study method", () -> page(way.findViewById(R.id.study_way_web)).contains("先用中文聊天"));
        click(way.findViewById(R.id.ll_study_way_back));
        assertTrue(way.isFinishing());
    }

    /** Launches the splash as the launcher does, lets its 2 s pass, and answers the screen it opened. */
    private static String splash() {
        // A fresh splash on each call, while the preferences set between calls remain.
        StartActivit a = Robolectric.buildActivity(StartActivit.class).setup().get();
        // 2100 ms, just past the splash's 2 s delay.
        run(2100);
        assertTrue(a.isFinishing());
        return nextStarted().getComponent().getClassName();
    }

    /**
     * Answers the resource id the view's background drawable was created from.
     */
    private static int dot(android.app.Activity a, int id) {
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String page(WebView web) {
        // Empty while the WebView is hidden or nothing has been loaded with loadDataWithBaseURL,
        // so waitUntil keeps polling instead of failing on null.
        return web.getVisibility() != View.VISIBLE || shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }
}
