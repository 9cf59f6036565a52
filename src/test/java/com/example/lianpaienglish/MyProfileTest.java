/*
 * Robolectric tests of the profile editor MyProfileActivity and its child screens for the
 * signature and hobbies, plus the read-only MyProfileLookActivity, checked against the Account
 * records in Store. Most tests sign in and open the editor with type 1, as the My tab does; one
 * test uses type 0 for a new user who has not signed in. They edit fields through dialogs and the
 * pick helper, then follow child screens via their started intents and hand results back with
 * back. Each test finishes by asserting the toast, the finishing state or the stored fields. The
 * private helpers profile and choose wait for the profile load and the avatar upload.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.ProfileBeforeTest.back;
import static com.example.lianpaienglish.ProfileBeforeTest.find;
import static com.example.lianpaienglish.ProfileBeforeTest.follow;
import static com.example.lianpaienglish.ProfileBeforeTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.donkingliang.imageselector.ImageSelectorActivity;
import com.example.lianpaienglish.Activity.Login.ForgetActivity;
import com.example.lianpaienglish.Activity.My.LikeActivity;
import com.example.lianpaienglish.Activity.My.MyProfileActivity;
import com.example.lianpaienglish.Activity.My.MyProfileLookActivity;
import com.example.lianpaienglish.Activity.My.PersonalizedSignatureActivity;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.xutils.common.util.MD5;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import backend.Account;
import backend.BackendServer;
import backend.Store;

/** My profile (type 1, from the My tab), its avatar, hobbies and signature, and the read-only profile. */
public class MyProfileTest extends AppTestCase {

    @Test
    public void myProfileIsEditedAndSaved() {
        String me = signIn("13600000001");
        // fromMy returns the intent that the My tab starts for this row, and the test asserts it
        // carries type 1.
        Intent intent = MyTabTest.fromMy(R.id.rl_to_my_data);
        assertEquals(1, intent.getIntExtra("type", 0));
        MyProfileActivity p = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().get();
        // A new account's nickname is its id, so the profile counts as loaded once the field shows
        // the id.
        waitUntil("my profile", () -> text(p, R.id.ed_nickname).equals(me));
        assertEquals("我的资料", text(p, R.id.tv_profile_name));
        ((EditText) p.findViewById(R.id.ed_nickname)).setText("小明");
        click(p.findViewById(R.id.ll_change_sex));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_man));
        // Option 5 of the education picker is stored as "本科".
        pick(p, R.id.ll_change_edu, 5);
        // Picking province 2 and city 1 stores "广东省  深圳市", with two spaces between the parts.
        pick(p, R.id.ll_change_address, 2, 1);
        click(p.findViewById(R.id.ll_change_signature));
        PersonalizedSignatureActivity sign = follow(p, PersonalizedSignatureActivity.class);
        ((EditText) sign.findViewById(R.id.ed_signature)).setText("一起练口语");
        click(sign.findViewById(R.id.button_signature_save));
        // Returns the signature screen's result to the profile, which then shows the new text.
        back(p, sign);
        assertEquals("一起练口语", text(p, R.id.tv_profile_signature));

        click(p.findViewById(R.id.rl_profile_save));
        waitUntil("saved", p::isFinishing);
        assertEquals("保存成功", toast());
        Account a = Store.account(Long.parseLong(me));
        // signture is the Account field's own spelling.
        assertEquals(Arrays.asList("小明", "男", "本科", "广东省  深圳市", "一起练口语"),
                Arrays.asList(a.user_name, a.sex, a.education, a.address, a.signture));
    }

    @Test
    public void leavingAsksToSaveOnlyAfterAChange() {
        String me = signIn("13600000002");
        MyProfileActivity unchanged = profile(me); // an empty profile shows its placeholders
        click(unchanged.findViewById(R.id.iv_profile_back));
        // With nothing changed, the back button finishes at once and shows no save dialog.
        assertTrue(unchanged.isFinishing());

        MyProfileActivity cancelled = profile(me);
        click(cancelled.findViewById(R.id.rl_profile_forget));
        // The forgot-password row starts ForgetActivity and leaves the profile open.
        assertEquals(ForgetActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(cancelled.findViewById(R.id.ll_change_sex));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sex_woman));
        click(cancelled.findViewById(R.id.iv_profile_back));
        // After a change, leaving asks through a dialog that reuses the blacklist dialog's view
        // ids.
        assertEquals("需要保存设置吗?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_blacklist_name));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist_cancel));
        assertTrue(cancelled.isFinishing());
        // Cancelling finishes the screen without saving, so the stored sex stays empty.
        assertEquals("", Store.account(Long.parseLong(me)).sex);

        MyProfileActivity saved = profile(me);
        pick(saved, R.id.ll_change_edu, 1);
        // The hardware back key goes through the same save prompt as the back button.
        saved.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_blacklist_sure));
        waitUntil("saved", saved::isFinishing);
        // Education option 1 is stored as "初中".
        assertEquals("初中", Store.account(Long.parseLong(me)).education);

        // Logs the user out on the server, so the next profile load is refused with "用户不存在".
        post("http://test.server.example/tencent/user/logoutUser", "user_id", me, "sign", MD5.md5("SIGN_SALT_PLACEHOLDER:" + me));
        MyProfileActivity unloaded = open(MyProfileActivity.class, "type", 1);
        waitUntil("the refusal", () -> "用户不存在".equals(toast()));
        // Even when loading failed, the back button still finishes the screen.
        click(unloaded.findViewById(R.id.iv_profile_back));
        assertTrue(unloaded.isFinishing());
    }

    @Test
    public void avatarFromTheAlbumOrTheCameraIsUploadedShownAndSaved() throws Exception {
        String me = signIn("13600000003");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyProfileActivity p = profile(me);
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // Writes a real 64×64 JPEG so the upload has an actual image file to send.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        click(p.findViewById(R.id.ll_change_head));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_album));
        Intent album = nextStarted();
        assertEquals(ImageSelectorActivity.class.getName(), album.getComponent().getClassName());
        choose(p, album, photo);

        click(p.findViewById(R.id.ll_change_head));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pop_camera));
        Intent camera = nextStarted();
        // The camera option opens the same selector, with ONLY_TAKE_PHOTO set.
        assertTrue(camera.getBooleanExtra(ImageSelectorActivity.ONLY_TAKE_PHOTO, false));
        choose(p, camera, photo);

        click(p.findViewById(R.id.rl_profile_save));
        waitUntil("saved", p::isFinishing);
        String icon = Store.account(Long.parseLong(me)).icon;
        assertTrue(icon.endsWith(".jpg"));
        // The saved icon name must be served with HTTP 200 by the image host.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL("http://test.profile.example/img/" + icon)
                .openConnection()).getResponseCode());
    }

    @Test
    public void readOnlyProfileShowsTheSavedProfile() {
        String me = signIn("13600000004");
        Account a = Store.account(Long.parseLong(me));
        // Fields set directly in Store: the address keeps two spaces, and the comma-separated
        // hobbies are shown as one tag per line.
        a.sex = "女";
        a.address = "北京市  北京市";
        a.hobby = "读书,音乐";
        MyProfileLookActivity look = open(MyProfileLookActivity.class, "type", 1);
        waitUntil("the profile", () -> text(look, R.id.tv_profile_sex).equals("女"));
        assertEquals(me, text(look, R.id.ed_nickname)); // a name that is the id shows the id
        // Empty fields show placeholders: "请选择" for education and "未填写" for the signature, where
        // the editor shows "请输入".
        assertEquals("请选择", text(look, R.id.tv_profile_edu));
        assertEquals("北京市  北京市", text(look, R.id.tv_profile_address));
        assertEquals("未填写", text(look, R.id.tv_profile_signature));
        assertEquals("读书\n音乐\n", textOf(look.findViewById(R.id.like_flowlayout)));
        assertEquals(View.GONE, look.findViewById(R.id.rl_profile_save).getVisibility());
        // In read-only mode these clicks must open no dialog and start no screen.
        Dialog before = ShadowDialog.getLatestDialog();
        click(look.findViewById(R.id.ll_change_sex));
        click(find(look.findViewById(R.id.like_flowlayout), "读书"));
        assertEquals(before, ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
        look.onBackPressed();
        assertTrue(look.isFinishing());
    }

    @Test
    public void hobbiesWithAnOwnOneArePickedAndSaved() {
        String me = signIn("13600000005");
        MyProfileActivity p = profile(me);
        click(p.findViewById(R.id.ll_change_like));
        LikeActivity like = follow(p, LikeActivity.class);
        View tags = like.findViewById(R.id.like_flowlayout);
        waitUntil("the hobbies", () -> find(tags, "读书") != null);
        click(find(tags, "读书"));
        click(find(tags, "+自定义"));
        EditText own = like.findViewById(R.id.edit_like);
        own.setText("国际象棋大师赛");
        // The field keeps at most six characters, so the seven-character input loses its last one.
        assertEquals("国际象棋大师", own.getText().toString()); // six characters at most
        click(like.findViewById(R.id.tv_sure));
        // Two of the five allowed hobbies are chosen: 读书 and the own one.
        assertEquals("2/5", text(like, R.id.tv_like_select_num));
        click(like.findViewById(R.id.button_like_save));
        back(p, like);
        assertEquals("读书\n国际象棋大师\n", textOf(p.findViewById(R.id.like_flowlayout)));
        // Store.customHobby keeps the user's own hobby for each user id.
        assertEquals("国际象棋大师", Store.customHobby.get(Long.parseLong(me)));
        click(p.findViewById(R.id.rl_profile_save));
        waitUntil("saved", p::isFinishing);
        assertEquals("读书,国际象棋大师", Store.account(Long.parseLong(me)).hobby);

        // Five chosen, the own one among them: it can still be edited.
        LikeActivity again = open(LikeActivity.class, "selected_like", "读书,音乐,电影,旅行,国际象棋大师");
        View tags2 = again.findViewById(R.id.like_flowlayout);
        waitUntil("five chosen", () -> "5/5".equals(text(again, R.id.tv_like_select_num)));
        // At the five-hobby limit, clicking the own tag still opens it for editing.
        click(find(tags2, "国际象棋大师"));
        ((EditText) again.findViewById(R.id.edit_like)).setText("围棋");
        click(again.findViewById(R.id.tv_sure));
        // Editing replaces the own hobby rather than adding one, so the count stays 5/5.
        assertEquals("5/5", text(again, R.id.tv_like_select_num));
        assertTrue(find(tags2, "围棋") != null);
    }

    @Test
    public void signatureIsPrefilledAndClearedToThePlaceholder() {
        String me = signIn("13600000006");
        Store.account(Long.parseLong(me)).signture = "每天进步";
        MyProfileActivity p = profile(me);
        assertEquals("每天进步", text(p, R.id.tv_profile_signature));
        click(p.findViewById(R.id.ll_change_signature));
        PersonalizedSignatureActivity left = follow(p, PersonalizedSignatureActivity.class);
        assertEquals("每天进步", text(left, R.id.ed_signature));
        // The counter shows characters used out of 30, and 每天进步 has four characters.
        assertEquals("4/30", text(left, R.id.tv_signature_number));
        click(left.findViewById(R.id.ll_signature_back));
        assertTrue(left.isFinishing());
        // Leaving without saving returns RESULT_CANCELED, so the profile keeps its signature.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left).getResultCode());

        // Consumes the pending started-for-result intent, so that follow picks up the next one.
        shadowOf(p).getNextStartedActivityForResult();
        click(p.findViewById(R.id.ll_change_signature));
        PersonalizedSignatureActivity cleared = follow(p, PersonalizedSignatureActivity.class);
        ((EditText) cleared.findViewById(R.id.ed_signature)).setText("");
        click(cleared.findViewById(R.id.button_signature_save));
        back(p, cleared);
        assertEquals("请输入", text(p, R.id.tv_profile_signature));
        click(p.findViewById(R.id.rl_profile_save));
        waitUntil("saved", p::isFinishing);
        // The placeholder "请输入" is shown but never saved; an empty signature is stored as "".
        assertEquals("", Store.account(Long.parseLong(me)).signture);
    }

    @Test
    public void aNewUsersProfileSavesNoPlaceholderAsTheSignature() {
        // Type 0 is the new-user profile, opened without signing in and saved through
        // tv_profile_save.
        MyProfileActivity p = open(MyProfileActivity.class, "type", 0);
        assertEquals("请输入", text(p, R.id.tv_profile_signature));
        ((EditText) p.findViewById(R.id.ed_nickname)).setText("小明");
        click(p.findViewById(R.id.tv_profile_save));
        waitUntil("the login screen", p::isFinishing);
        // The new account's id is read from the cus_id preference written during saving.
        Account made = Store.account(Long.parseLong((String) SharedPreferencesUtils.get("cus_id", "")));
        assertEquals("小明", made.user_name);
        assertEquals("", made.signture);
    }

    @Test
    public void educationPickerWithoutTheListKeepsTheEducation() {
        String me = signIn("13600000007");
        // With the education list request failing, the picker has no options to choose from.
        BackendServer.fail("/user/getEducation", true);
        MyProfileActivity p = profile(me);
        click(p.findViewById(R.id.ll_change_edu));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // Confirming the empty picker leaves the education on its placeholder.
        assertEquals("请选择", text(p, R.id.tv_profile_edu));
    }

    /** My profile as the My tab opens it, loaded. */
    private static MyProfileActivity profile(String me) {
        MyProfileActivity p = open(MyProfileActivity.class, "type", 1);
        waitUntil("my profile", () -> text(p, R.id.ed_nickname).equals(me));
        return p;
    }

    /** Hands the picker's photo back to the profile and waits for the upload. */
    private static void choose(MyProfileActivity p, Intent picker, File photo) {
        // The album and the camera both return their photo as a one-element list under the
        // select_result extra.
        shadowOf(p).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        ImageView avatar = p.findViewById(R.id.iv_add_photo);
        Drawable before = avatar.getDrawable();
        // Done once the upload's dialog has closed and the avatar drawable has been replaced.
        waitUntil("the uploaded avatar", () -> !ShadowDialog.getLatestDialog().isShowing() && avatar.getDrawable() != before);
    }
}
