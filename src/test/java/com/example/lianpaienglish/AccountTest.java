/*
 * Drives the login, register and forgotten-password screens by typing into fields and clicking. It
 * then checks toasts, the next started screen, stored settings and the backend Store. Accounts are
 * seeded through account(phone), which the assertions show uses the password abc123, and valid SMS
 * codes come from AccountApi.smsCode. Screens reached by a click are taken from nextStarted and
 * follow. waitUntil holds each check that depends on a backend reply until its condition is met.
 */
package com.example.lianpaienglish;

import static com.example.lianpaienglish.GroupSettingsTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.lianpaienglish.Activity.Login.ForgetActivity;
import com.example.lianpaienglish.Activity.Login.LoginActivity;
import com.example.lianpaienglish.Activity.Login.RegisterActivity;
import com.example.lianpaienglish.Activity.MainActivity;
import com.example.lianpaienglish.Activity.My.MyProfileBeforeActivity;
import com.example.lianpaienglish.Activity.My.AgreementActivity;
import com.example.lianpaienglish.Utils.SharedPreferencesUtils;

import org.junit.Test;

import backend.AccountApi;
import backend.Store;

/** Log in, register and the forgotten password, through the login screen as the app joins them. */
public class AccountTest extends AppTestCase {

    /**
     * A good login stores the session keyed by the account id: cus_id, the IM signature under
     * "signid=" plus the id, and the token under "tokenid=" plus the id. It also sets the login
     * and register flags to "1".
     */
    @Test
    public void loginStoresTheSessionAndOpensMain() {
        String id = account("13800000001");
        LoginActivity login = open(LoginActivity.class);
        logIn(login, "13800000001", "abc123");
        // Finishing the login screen marks the end of the asynchronous login, after which the
        // started screen is main.
        waitUntil("main", () -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(id, SharedPreferencesUtils.get("cus_id", ""));
        assertEquals(Store.account(Long.parseLong(id)).usersig, SharedPreferencesUtils.get("signid=" + id, ""));
        assertEquals(Store.account(Long.parseLong(id)).token, SharedPreferencesUtils.get("tokenid=" + id, ""));
        assertEquals("1", SharedPreferencesUtils.get("login", ""));
        assertEquals("1", SharedPreferencesUtils.get("register", ""));
    }

    /**
     * Checks run locally before any request: a ten-digit phone fails the pattern and an empty
     * password is caught next, so only a wrong password reaches the backend.
     */
    @Test
    public void loginChecksAndShowsTheBackendRefusal() {
        account("13800000001");
        LoginActivity login = open(LoginActivity.class);
        logIn(login, "1380000000", "abc123");
        assertEquals("请输入正确的手机号", toast());
        logIn(login, "13800000001", "");
        assertEquals("请输入密码", toast());
        logIn(login, "13800000001", "abc999");
        // The backend reply arrives later, so the refusal toast is awaited before checking that
        // nothing was stored.
        waitUntil("the refusal", () -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", SharedPreferencesUtils.get("cus_id", ""));
    }

    @Test
    public void registerSendsTheCodeAndTheNewAccountLogsIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.tv_login_register));
        RegisterActivity reg = follow(nextStarted(), RegisterActivity.class);
        type(reg, R.id.ed_register_phone, "13900000002");
        Button send = reg.findViewById(R.id.button_register_send_code);
        click(send);
        // Sending the code starts a countdown that relabels the button and keeps it disabled while
        // counting.
        waitUntil("the countdown", () -> send.getText().toString().startsWith("重新发送("));
        assertFalse(send.isEnabled());
        type(reg, R.id.ed_register_code, AccountApi.smsCode("13900000002"));
        type(reg, R.id.ed_register_password, "pass12");
        click(reg.findViewById(R.id.ck_register_agreement_linear));
        click(reg.findViewById(R.id.button_register));
        waitUntil("registered", () -> reg.isFinishing());
        assertEquals("注册成功", toast());
        assertEquals("1", SharedPreferencesUtils.get("register", ""));

        // The original login screen is still open under the register screen, so the new account
        // logs in there.
        logIn(login, "13900000002", "pass12");
        waitUntil("main", () -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Store.byPhone("13900000002").user_id + "", SharedPreferencesUtils.get("cus_id", ""));
    }

    /**
     * Saving a nickname on the profile screen before logging in creates an account, and
     * registering a phone afterwards attaches to it instead of making a second one.
     */
    @Test
    public void registerAfterTheProfileKeepsThatAccount() {
        MyProfileBeforeActivity before = open(MyProfileBeforeActivity.class, "type", 0);
        type(before, R.id.ed_nickname, "晓风");
        click(before.findViewById(R.id.button_neglect)); // shown as "保存"
        waitUntil("the login screen", before::isFinishing);
        String made = (String) SharedPreferencesUtils.get("cus_id", "");
        LoginActivity login = follow(nextStarted(), LoginActivity.class);
        click(login.findViewById(R.id.tv_login_register));
        RegisterActivity reg = follow(nextStarted(), RegisterActivity.class);
        type(reg, R.id.ed_register_phone, "15933334444");
        type(reg, R.id.ed_register_password, "pass12");
        // No SMS code is typed in this path, yet registration completes.
        click(reg.findViewById(R.id.ck_register_agreement_linear));
        click(reg.findViewById(R.id.button_register));
        waitUntil("registered", reg::isFinishing);

        logIn(login, "15933334444", "pass12");
        waitUntil("main", login::isFinishing);
        assertEquals(made, SharedPreferencesUtils.get("cus_id", ""));
        // One account in the Store and the unchanged cus_id show that the phone went to the
        // profile's account.
        assertEquals(1, Store.accounts().size());
        View my = MyTabTest.myTab();
        // The My tab shows the nickname saved before registering.
        waitUntil("the profile", () -> text(my, R.id.tv_my_name).equals("晓风"));
    }

    /**
     * The local checks run in this order: agreement, then phone, then password length, then a mix
     * of letters and digits. Only a duplicate phone reaches the backend.
     */
    @Test
    public void registerChecksAndTheAgreementLink() {
        account("13900000003");
        RegisterActivity reg = open(RegisterActivity.class);
        Button register = reg.findViewById(R.id.button_register);
        type(reg, R.id.ed_register_password, "pass12");
        click(register);
        assertEquals("请阅读并勾选协议", toast());
        click(reg.findViewById(R.id.ck_register_agreement_linear));
        // Starts with 12, so the second digit is outside 3 to 9.
        type(reg, R.id.ed_register_phone, "12900000003");
        click(register);
        assertEquals("请输入正确的手机号", toast());
        click(reg.findViewById(R.id.button_register_send_code));
        assertEquals("请输入正确的手机号", toast());
        type(reg, R.id.ed_register_phone, "13900000003");
        type(reg, R.id.ed_register_password, "pa12");
        click(register);
        assertEquals("长度不得小于6位数", toast());
        type(reg, R.id.ed_register_password, "password");
        click(register);
        assertEquals("密码必须包含英文和数字", toast());
        // Digits alone fail the mix check just as letters alone do.
        type(reg, R.id.ed_register_password, "123456");
        click(register);
        assertEquals("密码必须包含英文和数字", toast());
        type(reg, R.id.ed_register_password, "pass12");
        click(register);
        waitUntil("the refusal", () -> "该手机号已注册".equals(toast()));
        // The register button becomes clickable again after the refusal, so the user can retry.
        waitUntil("clickable again", register::isClickable);
        assertFalse(reg.isFinishing());

        click(reg.findViewById(R.id.tv_register_agreement));
        Intent agreement = nextStarted();
        assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement screen is opened with type -1 from here.
        assertEquals(-1, agreement.getIntExtra("type", 0));
        click(reg.findViewById(R.id.tv_register_to_login));
        // The back link finishes the register screen at once, with no wait.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void forgetResetsThePasswordAndTheNewOneLogsIn() {
        account("13700000004");
        LoginActivity login = open(LoginActivity.class);
        click(login.findViewById(R.id.tv_login_forget));
        ForgetActivity forget = follow(nextStarted(), ForgetActivity.class);
        type(forget, R.id.ed_forget_phone, "13700000004");
        Button send = forget.findViewById(R.id.button_forget_send_code);
        click(send);
        waitUntil("the countdown", () -> send.getText().toString().startsWith("重新发送("));
        assertFalse(send.isEnabled());
        type(forget, R.id.ed_forget_password_one, "new123");
        type(forget, R.id.ed_forget_password_two, "new123");
        type(forget, R.id.ed_forget_code, AccountApi.smsCode("13700000004"));
        click(forget.findViewById(R.id.button_forget));
        waitUntil("changed", () -> forget.isFinishing());
        // A successful reset shows its toast and closes the screen; logging in then proves the new
        // password.
        assertEquals("修改成功", toast());

        logIn(login, "13700000004", "new123");
        waitUntil("main", () -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Phone checks come first on both buttons, and an unregistered phone is refused by the backend
     * when the code is sent.
     */
    @Test
    public void forgetChecksAndAWrongCode() {
        account("13700000005");
        ForgetActivity forget = open(ForgetActivity.class);
        Button reset = forget.findViewById(R.id.button_forget);
        type(forget, R.id.ed_forget_phone, "1370000000");
        click(forget.findViewById(R.id.button_forget_send_code));
        assertEquals("请输入正确的手机号", toast());
        click(reset);
        assertEquals("请输入正确的手机号", toast());
        type(forget, R.id.ed_forget_phone, "13600000009");
        click(forget.findViewById(R.id.button_forget_send_code));
        waitUntil("the refusal", () -> "该手机号未注册".equals(toast()));
        type(forget, R.id.ed_forget_phone, "13700000005");
        type(forget, R.id.ed_forget_password_one, "new123");
        // Mismatched passwords are caught before the letter-and-digit check.
        type(forget, R.id.ed_forget_password_two, "new124");
        click(reset);
        assertEquals("两次输入密码不一致", toast());
        type(forget, R.id.ed_forget_password_one, "newnew");
        type(forget, R.id.ed_forget_password_two, "newnew");
        click(reset);
        // This screen's wording puts digits before letters, unlike the register screen's, and each
        // assertion matches its own screen's text.
        assertEquals("密码必须包含数字和英文", toast());
        type(forget, R.id.ed_forget_password_one, "new123");
        type(forget, R.id.ed_forget_password_two, "new123");
        Button send = forget.findViewById(R.id.button_forget_send_code);
        click(send);
        waitUntil("the countdown", () -> send.getText().toString().startsWith("重新发送("));
        // A wrong code is refused by the backend and leaves the stored password unchanged at
        // abc123.
        type(forget, R.id.ed_forget_code, "000000");
        click(reset);
        waitUntil("the refusal", () -> "验证码错误".equals(toast()));
        assertFalse(forget.isFinishing());
        assertEquals("abc123", Store.byPhone("13700000005").pwd);
        click(forget.findViewById(R.id.iv_back_forget));
        assertTrue(forget.isFinishing());
    }

    /**
     * Replaces both fields before clicking, so one screen can be retried with new input.
     */
    private static void logIn(LoginActivity login, String phone, String pwd) {
        type(login, R.id.ed_login_phone, phone);
        type(login, R.id.ed_login_password, pwd);
        click(login.findViewById(R.id.button_login));
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
