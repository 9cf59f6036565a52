// Stand-in backend (see BackendServer): the paths of the main screen and the My tab: home info, login time, the
// newest app version and its download, common questions, expense records, the share card, the settings, and
// deleting an account.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MainApi {

    /** Each user's payments, newest first: {pay_id, create_time (ms), order_sum}; hidden ones are cleared from view. */
    private static final Map<Long, List<Map<String, Object>>> EXPENSES = new HashMap<>();
    private static final Map<Long, Long> LOGIN_TIMES = new HashMap<>();
    /** Users who turned voice autoplay off (it is on for a new account). */
    private static final Set<Long> NO_AUTOPLAY = new HashSet<>();

    private MainApi() {
    }

    static void register() {
        BackendServer.onReset(() -> {
            EXPENSES.clear();
            LOGIN_TIMES.clear();
            NO_AUTOPLAY.clear();
        });
        BackendServer.route("/tencent/getUserHomeInfo", MainApi::homeInfo);
        BackendServer.route("/tencent/login/updateLoginTime", req -> {
            LOGIN_TIMES.put(req.user().user_id, System.currentTimeMillis());
            return Reply.ok(null);
        });
        BackendServer.route("/checkUpdate", req -> Reply.ok(Store.data().get("version")));
        BackendServer.route("/apk/", req -> Reply.file(new Store.Media(apk(), "application/vnd.android.package-archive")));
        BackendServer.route("/getQuestion", req -> Reply.ok(Reply.page(BackendServer.GSON.fromJson(
                Store.data().get("question"), List.class), req)));
        BackendServer.route("/records/queryConsumptionByUser", MainApi::expenses);
        BackendServer.route("/records/setOrderDisplay", req -> {
            for (Map<String, Object> row : EXPENSES.getOrDefault(req.user().user_id, new ArrayList<>())) {
                row.put("hidden", true);
            }
            return Reply.ok("清空成功", null);
        });
        BackendServer.route("/getShareInfo", MainApi::shareInfo);
        BackendServer.route("/tencent/changePlayReceiver", req -> {
            long id = req.user().user_id;
            if (req.bool("collect")) {
                NO_AUTOPLAY.remove(id);
            } else {
                NO_AUTOPLAY.add(id);
            }
            return Reply.ok("设置成功", null);
        });
        BackendServer.route("/user/setUserCollect", req -> {
            req.user().isremind_collect = req.bool("collect");
            return Reply.ok("设置成功", null);
        });
        BackendServer.route("/user/setStudyByDay", MainApi::studyByDay);
        BackendServer.route("/user/setSoundTime", MainApi::soundTime);
        BackendServer.route("/user/setMenuRemind", req -> {
            req.user().isremind_menu = req.bool("isRemind");
            return Reply.ok("设置成功", null);
        });
        BackendServer.route("/tencent/user/logoutUser", MainApi::deleteAccount);
    }

    /** Adds a payment to a user's expense records (the Prepare area's orders call it when one is paid). */
    public static void addExpense(long userId, String payId, String sum) {
        synchronized (BackendServer.LOCK) {
            Map<String, Object> row = Reply.map("pay_id", payId, "create_time", System.currentTimeMillis(), "order_sum", sum);
            EXPENSES.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, row);
        }
    }

    // cus_id. data: the settings the home screen reads (receiver: voice autoplay) and the last login time.
    private static Reply homeInfo(Request req) {
        Account a = req.user();
        Long login = LOGIN_TIMES.get(a.user_id);
        return Reply.ok(Reply.map("isremind_menu", a.isremind_menu, "hasSound", a.hasSound,
                "isremind_collect", a.isremind_collect, "receiver", !NO_AUTOPLAY.contains(a.user_id),
                "study", String.valueOf(a.study_byday), "update_time", login == null ? "" : String.valueOf(login),
                "sound_start", a.sound_start, "sound_end", a.sound_end));
    }

    // The newest version's file: a small generated package (no real build is served).
    private static byte[] apk() {
        byte[] bytes = new byte[6000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + 7);
        }
        bytes[0] = 'P';
        bytes[1] = 'K';
        return bytes;
    }

    // cus_id, type ("1"), pagenum, pagesize. data: a page of the records not cleared.
    private static Reply expenses(Request req) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : EXPENSES.getOrDefault(req.user().user_id, new ArrayList<>())) {
            if (!row.containsKey("hidden")) {
                rows.add(row);
            }
        }
        return Reply.ok(Reply.page(rows, req));
    }

    // cus_id. data: {icon, user_name, study_day, link}; the link (shown as a QR code) leads to the app's download.
    private static Reply shareInfo(Request req) {
        Account a = req.user();
        JsonObject version = Store.data().getAsJsonObject("version");
        return Reply.ok(Reply.map("icon", a.icon, "user_name", a.user_name, "study_day", a.study_day,
                "link", version.get("download_url").getAsString() + "?from=" + a.user_id));
    }

    // cus_id, num: the sentences studied per day (1 to 35).
    private static Reply studyByDay(Request req) {
        Account a = req.user();
        long num = req.num("num");
        if (num < 1 || num > 35) {
            return Reply.fail(400, "每天学习1到35句");
        }
        a.study_byday = (int) num;
        return Reply.ok("设置成功", null);
    }

    // cus_id, start_time, end_time ("HH:mm"), hasSound: the sound reminder and its quiet hours.
    private static Reply soundTime(Request req) {
        Account a = req.user();
        String start = req.str("start_time");
        String end = req.str("end_time");
        if (!start.matches("\\d\\d:\\d\\d") || !end.matches("\\d\\d:\\d\\d")) {
            return Reply.fail(400, "时间设置错误");
        }
        a.sound_start = start;
        a.sound_end = end;
        a.hasSound = req.bool("hasSound");
        return Reply.ok("设置成功", null);
    }

    // user_id, sign (the MD5 of "SIGN_SALT_PLACEHOLDER:" + user_id): the account is deleted with its records.
    private static Reply deleteAccount(Request req) throws Exception {
        Account a = req.user("user_id");
        req.signed("SIGN_SALT_PLACEHOLDER:" + a.user_id);
        Store.removeAccount(a.user_id);
        EXPENSES.remove(a.user_id);
        LOGIN_TIMES.remove(a.user_id);
        NO_AUTOPLAY.remove(a.user_id);
        return Reply.ok("注销成功", null);
    }
}
