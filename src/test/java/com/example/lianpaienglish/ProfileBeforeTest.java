/*
 * Drives the profile screen a new user fills in before having an account, and the hobby and
 * signature screens it starts for a result, against the test backend. pick works the picker
 * dialogs by locating their ListViews with lists and clicking rows, and find locates a view by its
 * exact text anywhere in a view tree. follow builds the child screen from the intent the caller
 * started, and back hands that child's result to the caller, so each follow is paired with a back
 * before the next child opens. Saving creates the account and stores its id under cus_id, which
 * the tests read back from the Store.
 */
package com.example.lianpaienglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Activity.My.LikeActivity;
import com.example.lianpaienglish.Activity.My.MyProfileBeforeActivity;
import com.example.lianpaienglish.Activity.My.PersonalizedSignatureActivity;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.Account;
import backend.BackendServer;
import backend.Store;

/** The profile a new user fills in before having an account (from the second intro page). */
public class ProfileBeforeTest extends AppTestCase {

    @Test
    public void savedProfileCreatesTheIdAndOpensLogin() {
        // "type" 0 opens the screen in its before-account mode.
        MyProfileBeforeActivity a = open(MyProfileBeforeActivity.class, "type", 0);
        ((EditText) a.findViewById(R.id.ed_nickname)).setText("小明");
        click(a.findViewById(R.id.ll_change_sex));
        // The sex choice comes up as a dialog; tapping an entry fills the field.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_woman));
        // Index 5 of the education list is 本科.
        pick(a, R.id.ll_change_edu, 5);
        // The address picker has two columns, province at index 2 and then city at index 1; the
        // profile shows them joined by two spaces.
        pick(a, R.id.ll_change_address, 2, 1);
        assertEquals("女", text(a, R.id.tv_profile_sex));
        assertEquals("本科", text(a, R.id.tv_profile_edu));
        assertEquals("广东省  深圳市", text(a, R.id.tv_profile_address));

        click(a.findViewById(R.id.ll_change_like));
        LikeActivity like = follow(a, LikeActivity.class);
        // The hobby list comes from the backend, so the test waits for an entry to appear.
        waitUntil("the hobbies", () -> find(like.findViewById(R.id.like_flowlayout), "读书") != null);
        click(find(like.findViewById(R.id.like_flowlayout), "读书"));
        click(find(like.findViewById(R.id.like_flowlayout), "旅行"));
        // The custom entry opens an input; confirming with tv_sure adds the typed hobby as the
        // third selection.
        click(find(like.findViewById(R.id.like_flowlayout), "+自定义"));
        ((EditText) like.findViewById(R.id.edit_like)).setText("下棋");
        click(like.findViewById(R.id.tv_sure));
        // The counter shows selections out of the maximum of five.
        assertEquals("3/5", text(like, R.id.tv_like_select_num));
        click(like.findViewById(R.id.button_like_save));
        // back waits for the hobby screen to close and gives its result to the profile screen.
        back(a, like);
        // The chosen hobbies come back in selection order, one per line in the profile's flow
        // layout.
        assertEquals("读书\n旅行\n下棋\n", textOf(a.findViewById(R.id.like_flowlayout)));

        click(a.findViewById(R.id.ll_change_signature));
        PersonalizedSignatureActivity sign = follow(a, PersonalizedSignatureActivity.class);
        assertEquals("", text(sign, R.id.ed_signature)); // the placeholder "请输入" is not taken over
        ((EditText) sign.findViewById(R.id.ed_signature)).setText("一起练口语");
        // The counter counts characters: 一起练口语 uses 5 of the 30 allowed.
        assertEquals("5/30", text(sign, R.id.tv_signature_number));
        click(sign.findViewById(R.id.button_signature_save));
        back(a, sign);
        assertEquals("一起练口语", text(a, R.id.tv_profile_signature));

        click(a.findViewById(R.id.button_neglect)); // shown as "保存"
        // Saving finishes the screen once the backend has made the account.
        waitUntil("the login screen", a::isFinishing);
        assertEquals("保存成功", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The new account's id is read from cus_id, where saving stored it.
        Account made = Store.account(Long.parseLong((String) SharedPreferencesUtils.get("cus_id", "")));
        // Hobbies are stored as one comma-joined string; the signature field is named signture on
        // the Account.
        assertEquals(Arrays.asList("小明", "女", "本科", "广东省  深圳市", "读书,旅行,下棋", "一起练口语"),
                Arrays.asList(made.user_name, made.sex, made.education, made.address, made.hobby, made.signture));
    }

    @Test
    public void avatarIsUploadedShownAndSaved() throws Exception {
        // The avatar flow needs network state, storage and camera permissions, granted up front so
        // no permission request interrupts it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device with its storage
        MyProfileBeforeActivity a = open(MyProfileBeforeActivity.class, "type", 0);
        click(a.findViewById(R.id.ll_change_head));
        // Choosing the album starts a picker for a result; its intent is kept so the result can be
        // sent back against it.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_album));
        Intent picker = nextStarted();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A real 64 by 64 JPEG is written with ImageIO so the upload has a valid image to send.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The picker answers with the chosen paths under "select_result", one path here.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(photo.getPath()))));
        ImageView avatar = a.findViewById(R.id.iv_add_photo);
        // The upload shows a dialog while it runs; it counts as done once that dialog has closed
        // and the image view has a drawable.
        waitUntil("the uploaded avatar", () -> !ShadowDialog.getLatestDialog().isShowing() && avatar.getDrawable() != null);

        click(a.findViewById(R.id.button_neglect));
        waitUntil("the login screen", a::isFinishing);
        Account made = Store.account(Long.parseLong((String) SharedPreferencesUtils.get("cus_id", "")));
        // The account's icon is the stored file name, kept with its .jpg ending.
        assertTrue(made.icon.endsWith(".jpg"));
        HttpURLConnection img = (HttpURLConnection) new URL("http://api.example/img/" + made.icon).openConnection();
        // The backend serving the image with HTTP 200 shows the file was really stored.
        assertEquals(200, img.getResponseCode());
    }

    @Test
    public void ignoreOpensLogin() {
        MyProfileBeforeActivity a = open(MyProfileBeforeActivity.class, "type", 0);
        // In this mode the title reads 填写资料.
        assertEquals("填写资料", text(a, R.id.tv_profile_name));
        click(a.findViewById(R.id.tv_profile_save)); // shown as "忽略"
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Ignoring starts login without creating any account.
        assertTrue(Store.accounts().isEmpty());
    }

    @Test
    public void hobbiesKeepToFive() {
        // "selected_like" preselects five hobbies, the maximum.
        LikeActivity like = open(LikeActivity.class, "selected_like", "读书,音乐,电影,旅行,运动");
        waitUntil("the hobbies", () -> "5/5".equals(text(like, R.id.tv_like_select_num)));
        // A sixth hobby is refused with a toast and not selected.
        click(find(like.findViewById(R.id.like_flowlayout), "美食"));
        assertEquals("最多选择5个！", toast());
        click(find(like.findViewById(R.id.like_flowlayout), "+自定义"));
        // The custom entry is refused too once five are chosen.
        assertEquals("您已经选择了5个", toast());
        // Unselecting one frees a place, so 美食 can take it and the count stays 5/5.
        click(find(like.findViewById(R.id.like_flowlayout), "读书"));
        click(find(like.findViewById(R.id.like_flowlayout), "美食"));
        assertEquals("5/5", text(like, R.id.tv_like_select_num));
        click(like.findViewById(R.id.ll_leke_back));
        assertTrue(like.isFinishing());
    }

    @Test
    public void saveWithoutTheHobbyListDoesNothing() {
        // With the hobby list failing as on a network error the screen has no list; settle lets
        // the failed request finish first.
        BackendServer.fail("/user/getAllHobbyList", true);
        LikeActivity like = open(LikeActivity.class);
        settle();
        // Save then does nothing and the screen stays open.
        click(like.findViewById(R.id.button_like_save));
        assertFalse(like.isFinishing());
    }

    @Test
    public void hobbiesLoadWithTheIdClearedByALogout() {
        // An empty cus_id is what a logout leaves; the hobby list must still load without an id.
        SharedPreferencesUtils.put("cus_id", "");
        LikeActivity like = open(LikeActivity.class);
        waitUntil("the hobbies", () -> find(like.findViewById(R.id.like_flowlayout), "+自定义") != null);
    }

    @Test
    public void aRefusedSaveShowsTheMessageAndKeepsTheScreen() {
        signIn("13600000008");
        LikeActivity like = open(LikeActivity.class, "selected_like", "读书");
        waitUntil("the hobbies", () -> "1/5".equals(text(like, R.id.tv_like_select_num)));
        // false makes the backend answer with a refusal instead of a network failure.
        BackendServer.fail("/user/addHobbyById", false);
        // The latest dialog is noted so the test can check that no saved dialog appears after the
        // refused save.
        Dialog before = ShadowDialog.getLatestDialog();
        click(like.findViewById(R.id.button_like_save));
        waitUntil("the refusal", () -> "失败".equals(toast()));
        // The same latest dialog means the saved dialog, which would close the screen, never
        // appeared.
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertFalse(like.isFinishing());
    }

    @Test
    public void educationPickerWithoutTheListKeepsThePlaceholder() {
        // With the education list failing, confirming the empty picker must leave the placeholder
        // 请选择.
        BackendServer.fail("/user/getEducation", true);
        MyProfileBeforeActivity a = open(MyProfileBeforeActivity.class, "type", 0);
        settle();
        click(a.findViewById(R.id.ll_change_edu));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        assertEquals("请选择", text(a, R.id.tv_profile_edu));
    }

    /** Opens a picker row, picks the given index in each column and confirms. */
    static void pick(Activity a, int row, int... indexes) {
        // The options may still be loading when the dialog first opens, so the dialog is closed
        // and the row tapped again until the first column has options.
        waitUntil("the picker's options", () -> {
            click(a.findViewById(row));
            // The first ListView found is the first column; a count of 0 means its options have
            // not arrived.
            if (lists(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).get(0).getCount() > 0) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Column i gets indexes[i], passed as both the position and the id of the clicked row.
        for (int i = 0; i < indexes.length; i++) {
            // The ListViews are searched anew on each pass, so a column whose view changed after
            // the previous pick is still found.
            ListView list = lists(dialog.getWindow().getDecorView(), new ArrayList<>()).get(i);
            list.performItemClick(null, indexes[i], indexes[i]);
        }
        // The choices are applied only when 确定 is tapped.
        click(find(dialog.getWindow().getDecorView(), "确定"));
    }

    /**
     * Collects every ListView under view depth-first in child order, which gives pick its column
     * indexes; a ListView's own children are not searched.
     */
    private static ArrayList<ListView> lists(View view, ArrayList<ListView> out) {
        if (view instanceof ListView) {
            out.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The text view (or button) showing this text, or null. */
    static TextView find(View view, String text) {
        // Matches the exact text; a TextView subclass such as a Button matches too.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        // Depth-first in child order, so the first match in the tree wins; the ViewGroup test in
        // the loop condition ends the loop at once for other views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The screen the caller started for a result, as Android starts it. */
    static <T extends Activity> T follow(Activity caller, Class<T> screen) {
        // peek leaves the request queued, so back can take the same request afterwards.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the caller's intent gives it the same extras Android would
        // pass.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the screen to close itself (after its 2 s saved dialog) and hands its result to the caller. */
    static void back(Activity caller, Activity screen) {
        waitUntil("the saved dialog to close the screen", screen::isFinishing);
        // The request is taken off the queue here, so the next follow sees the next screen
        // started.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // A null result intent would mean the screen closed without handing back its data.
        assertNotNull(shadowOf(screen).getResultIntent());
    }
}
