// Stand-in backend (see BackendServer): the paths of the start, account and profile screens, with the SMS gateway's
// stand-in (a code per phone, written to the log; tests read it with smsCode(phone)).
package backend;

import com.google.gson.JsonElement;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    /** Phones whose code was checked: they may set a new password once (/user/changePwd type 0). */
    private static final Set<String> VERIFIED = new HashSet<>();

    private AccountApi() {
    }

    static void register() {
        BackendServer.onReset(() -> {
            SMS_CODES.clear();
            VERIFIED.clear();
        });
        BackendServer.route("/system/getSystemText", AccountApi::systemText);
        BackendServer.route("/sms/getMessageByRegister", req -> sendCode(req, false));
        BackendServer.route("/sms/getMessageByForget", req -> sendCode(req, true));
        BackendServer.route("/sms/checkMessageInfo", AccountApi::checkCode);
        BackendServer.route("/tencent/user/registerUser", AccountApi::registerUser);
        BackendServer.route("/user/registerUserWithId", AccountApi::registerUserWithId);
        BackendServer.route("/tencent/user/loginByPwd", AccountApi::login);
        BackendServer.route("/user/changePwd", AccountApi::changePwd);
        BackendServer.route("/user/createIdByMac", AccountApi::createIdByMac);
        BackendServer.route("/user/getEducation", req -> Reply.ok(Store.rows("education", "edu_name")));
        BackendServer.route("/user/getAllHobbyList", AccountApi::hobbies);
        BackendServer.route("/tencent/updateIcon", AccountApi::updateIcon);
        BackendServer.route("/user/getInfo", req -> Reply.ok(req.user()));
        BackendServer.route("/tencent/user/updateUserInfo", AccountApi::updateUserInfo);
        BackendServer.route("/user/addHobbyById", AccountApi::addHobby);
    }

    /** The last SMS code sent to this phone, or null. */
    public static String smsCode(String phone) {
        synchronized (BackendServer.LOCK) {
            return SMS_CODES.get(phone);
        }
    }

    // name: the text's name, e.g. "服务协议". data: the text (HTML).
    private static Reply systemText(Request req) {
        JsonElement text = Store.data().getAsJsonObject("system_text").get(req.str("name"));
        return text == null ? Reply.fail(400, "没有该文本") : Reply.ok(text.getAsString());
    }

    // phone, ip. A registration code needs a new phone, a reset code a known one.
    private static Reply sendCode(Request req, boolean forget) {
        String phone = req.str("phone");
        if (phone.isEmpty()) {
            return Reply.fail(400, "请输入手机号");
        }
        if (forget && Store.byPhone(phone) == null) {
            return Reply.fail(400, "该手机号未注册");
        }
        if (!forget && Store.byPhone(phone) != null) {
            return Reply.fail(400, "该手机号已注册");
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        SMS_CODES.put(phone, code);
        System.out.println("backend: SMS to " + phone + ": 验证码 " + code);
        return Reply.ok("发送成功", null);
    }

    // phone, yzm.
    private static Reply checkCode(Request req) {
        String phone = req.str("phone");
        if (req.str("yzm").isEmpty() || !req.str("yzm").equals(SMS_CODES.get(phone))) {
            return Reply.fail(400, "验证码错误");
        }
        SMS_CODES.remove(phone);
        VERIFIED.add(phone);
        return Reply.ok("验证成功", null);
    }

    // phone, pwd, sign. data: {user_id}.
    private static Reply registerUser(Request req) {
        String phone = req.str("phone");
        if (phone.isEmpty() || req.str("pwd").isEmpty()) {
            return Reply.fail(400, "请输入手机号和密码");
        }
        if (Store.byPhone(phone) != null) {
            return Reply.fail(400, "该手机号已注册");
        }
        Account a = Store.newAccount();
        a.phone = phone;
        a.pwd = req.str("pwd");
        return Reply.ok("注册成功", Reply.map("user_id", a.user_id));
    }

    // cus_id (an account made by /user/createIdByMac), phone, pwd: gives that account a phone and a password.
    private static Reply registerUserWithId(Request req) {
        Account a = req.user();
        Account other = Store.byPhone(req.str("phone"));
        if (req.str("phone").isEmpty() || req.str("pwd").isEmpty()) {
            return Reply.fail(400, "请输入手机号和密码");
        }
        if (other != null && other != a) {
            return Reply.fail(400, "该手机号已注册");
        }
        a.phone = req.str("phone");
        a.pwd = req.str("pwd");
        return Reply.ok("注册成功", Reply.map("user_id", a.user_id));
    }

    // phone, pwd. data: {user_id, user_name, icon, usersig, token}; a new signature and token at each login.
    private static Reply login(Request req) {
        Account a = Store.byPhone(req.str("phone"));
        if (a == null || !a.pwd.equals(req.str("pwd"))) {
            return Reply.fail(400, "账号或密码错误");
        }
        a.usersig = UUID.randomUUID().toString().replace("-", "");
        a.token = UUID.randomUUID().toString().replace("-", "");
        return Reply.ok("登录成功", Reply.map("user_id", a.user_id, "user_name", a.user_name, "icon", a.icon,
                "usersig", a.usersig, "token", a.token));
    }

    // phone, type ("0": after an SMS check, "1": with old_pwd), old_pwd, newpwd, newpwd_again.
    private static Reply changePwd(Request req) {
        String phone = req.str("phone");
        Account a = Store.byPhone(phone);
        if (a == null) {
            return Reply.fail(400, "该手机号未注册");
        }
        if (req.str("type").equals("1") ? !a.pwd.equals(req.str("old_pwd")) : !VERIFIED.contains(phone)) {
            return Reply.fail(400, req.str("type").equals("1") ? "原密码错误" : "请先验证手机号");
        }
        if (req.str("newpwd").isEmpty() || !req.str("newpwd").equals(req.str("newpwd_again"))) {
            return Reply.fail(400, "两次输入密码不一致");
        }
        a.pwd = req.str("newpwd");
        VERIFIED.remove(phone);
        return Reply.ok("修改成功", null);
    }

    // mac, name, gender, icon, sign, address, education, hobby: an account for this device (one per mac), with
    // this profile. data: {user_id}.
    private static Reply createIdByMac(Request req) {
        String mac = req.str("mac");
        Account a = null;
        for (Account each : Store.accounts()) {
            if (!mac.isEmpty() && each.mac.equals(mac)) {
                a = each;
            }
        }
        if (a == null) {
            a = Store.newAccount();
            a.mac = mac;
        }
        setProfile(a, req);
        return Reply.ok("保存成功", Reply.map("user_id", a.user_id));
    }

    // cus_id, name, gender, icon, sign, address, education, hobby: the user's profile, as the profile screen shows it.
    private static Reply updateUserInfo(Request req) {
        setProfile(req.user(), req);
        return Reply.ok("保存成功", null);
    }

    // The profile params of createIdByMac and updateUserInfo; an empty name keeps the name.
    private static void setProfile(Account a, Request req) {
        if (!req.str("name").isEmpty()) {
            a.user_name = req.str("name");
        }
        a.sex = req.str("gender");
        a.icon = req.str("icon");
        a.signture = req.str("sign");
        a.address = req.str("address");
        a.education = req.str("education");
        a.hobby = req.str("hobby");
        Store.profileChanged(a);
    }

    // cus_id (a user's or a group's id), content: that id's own hobby beside the common ones ("" removes it).
    private static Reply addHobby(Request req) {
        long id = req.num("cus_id");
        if (id <= 0) {
            return Reply.fail(400, "用户不存在");
        }
        if (req.str("content").isEmpty()) {
            Store.customHobby.remove(id);
        } else {
            Store.customHobby.put(id, req.str("content"));
        }
        return Reply.ok("保存成功", null);
    }

    // cus_id ("0" before login). data: [{id, user_id, hobby}]: the common hobbies (user_id 0), then this user's own.
    private static Reply hobbies(Request req) {
        List<Object> list = new ArrayList<>();
        for (JsonElement hobby : Store.data().getAsJsonArray("hobby")) {
            list.add(Reply.map("id", list.size() + 1, "user_id", 0, "hobby", hobby.getAsString()));
        }
        long id = req.num("cus_id", 0);
        if (Store.customHobby.containsKey(id)) {
            list.add(Reply.map("id", list.size() + 1, "user_id", id, "hobby", Store.customHobby.get(id)));
        }
        return Reply.ok(list);
    }

    // multipart part "file" (no user param). msg: the stored file's name, under /img/; the screens then send it
    // as icon with /tencent/user/updateUserInfo or /user/createIdByMac.
    private static Reply updateIcon(Request req) {
        Request.Upload file = req.file("file");
        if (file == null) {
            return Reply.fail(400, "请选择图片");
        }
        return Reply.ok(Store.saveImage(file), null);
    }
}
