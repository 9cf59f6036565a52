// Stand-in backend (see BackendServer): friends, profile views ("who viewed me"), user search, the one-to-one
// send paths (text, voice, the time message), blacklist, remarks, receive options, reports and system messages.
// Friends, remarks, blacklists and receive options live in the IM stand-in's state (IMService); this class keeps
// what the IM service does not hold: the views, the per-friend collect flag, reports and system messages.
package backend;

import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FriendApi {

    /** One look at a profile; each side may delete it from its own list. */
    private static final class Visit {
        final long viewer;
        final long viewed;
        final long time = System.currentTimeMillis();
        boolean hiddenByViewer;
        boolean hiddenByViewed;

        Visit(long viewer, long viewed) {
            this.viewer = viewer;
            this.viewed = viewed;
        }
    }

    /** A user's system messages and how the conversation list shows them. */
    private static final class Inbox {
        final List<Map<String, Object>> messages = new ArrayList<>(); // oldest first
        int unread;
        boolean shown = true;
        boolean ignore;
    }

    private static final List<Visit> VISITS = new ArrayList<>();
    /** "user:friend" pairs whose chat is not collected (the default is collected). */
    private static final Set<String> NOT_COLLECTED = new HashSet<>();
    private static final Map<Long, Inbox> INBOXES = new HashMap<>();
    private static final List<Map<String, Object>> REPORTS = new ArrayList<>();

    private FriendApi() {
    }

    static void register() {
        BackendServer.onReset(() -> {
            VISITS.clear();
            NOT_COLLECTED.clear();
            INBOXES.clear();
            REPORTS.clear();
        });
        BackendServer.route("/user/queryUserInfoByID", req -> profile(req, true));
        BackendServer.route("/user/queryUserInfoByIDNoLog", req -> profile(req, false));
        BackendServer.route("/user/getRecommend", FriendApi::recommend);
        BackendServer.route("/user/queryUser", FriendApi::queryUser);
        BackendServer.route("/user/getSeeSum", FriendApi::seeSum);
        BackendServer.route("/user/getBroserBeSeeList", req -> visits(req, false));
        BackendServer.route("/user/getBroserMyseeList", req -> visits(req, true));
        BackendServer.route("/user/clearBeSee", req -> clearVisits(req, false));
        BackendServer.route("/user/clearSee", req -> clearVisits(req, true));
        BackendServer.route("/yunxin/user/addFriend", FriendApi::addFriend);
        BackendServer.route("/tencent/user/deleteFriend", FriendApi::deleteFriend);
        BackendServer.route("/tencent/getMyFriendList", FriendApi::friendList);
        BackendServer.route("/tencent/user/updateFriendMemo", FriendApi::updateMemo);
        BackendServer.route("/tencent/user/setBlack", FriendApi::setBlack);
        BackendServer.route("/tencent/setFriendIgnore", FriendApi::setIgnore);
        BackendServer.route("/user/setFriendCollect", FriendApi::setCollect);
        BackendServer.route("/tencent/chat/sendMessageByText", FriendApi::sendText);
        BackendServer.route("/tencent/chat/sendMessageByVoice", FriendApi::sendVoice);
        BackendServer.route("/tencent/sendTimeMessageC2C", FriendApi::sendTime);
        BackendServer.route("/report/getAllReportList", req -> Reply.ok(Store.rows("report_type", "report_type_content")));
        BackendServer.route("/report/addReportPhoto", FriendApi::addReportPhoto);
        BackendServer.route("/report/reportUser", FriendApi::report);
        BackendServer.route("/system/getSystemMessageById", FriendApi::systemMessages);
        BackendServer.route("/system/getHomeMessage", FriendApi::homeMessage);
        BackendServer.route("/tencent/deleteSystemByUser", FriendApi::deleteSystem);
        BackendServer.route("/system/setIgnoreForSystem", FriendApi::ignoreSystem);
    }

    /** Sends a system message to a user (other areas call it, e.g. when a translation or an answer is ready). */
    public static void systemMessage(long userId, String text) {
        synchronized (BackendServer.LOCK) {
            Inbox box = inbox(userId);
            box.messages.add(Reply.map("send_time", System.currentTimeMillis(), "send_content", text));
            box.unread++;
            box.shown = true;
        }
    }

    /** Whether the sentences user writes to friend are collected (/user/setFriendCollect; true unless turned off). */
    public static boolean collects(long userId, long friendId) {
        synchronized (BackendServer.LOCK) {
            return !NOT_COLLECTED.contains(userId + ":" + friendId);
        }
    }

    /** The reports received, oldest first, as a reviewer reads them. */
    public static List<Map<String, Object>> reports() {
        synchronized (BackendServer.LOCK) {
            return new ArrayList<>(REPORTS);
        }
    }

    // cus_id, see_id. data: the profile (PersonModel) with the caller's relation to it; a look by another user
    // is recorded for "who viewed me" unless it is the NoLog variant.
    private static Reply profile(Request req, boolean log) {
        Account me = req.user();
        Account a = req.user("see_id");
        String mine = me.user_id + "";
        String id = a.user_id + "";
        if (log && me != a) {
            VISITS.add(new Visit(me.user_id, a.user_id));
        }
        String memo = IMService.getFriendRemark(mine, id);
        return Reply.ok(Reply.map("user_id", a.user_id, "user_name", a.user_name, "icon", a.icon, "sex", a.sex,
                "address", a.address, "signture", a.signture, "hobby", a.hobby, "friend_memo", memo == null ? "" : memo,
                "friend_isblock", IMService.getBlackList(mine).contains(id),
                "friend_isignore", IMService.getC2CReceiveOpt(mine, id) == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE,
                "friend_iscollect", collects(me.user_id, a.user_id)));
    }

    // cus_id, pagenum, pagesize. The users who are not yet the caller's friends, the newest first.
    private static Reply recommend(Request req) {
        Account me = req.user();
        List<String> friends = IMService.getFriends(me.user_id + "");
        List<Object> rows = new ArrayList<>();
        for (Account a : Store.accounts()) {
            if (a != me && !friends.contains(a.user_id + "")) {
                rows.add(0, Reply.map("user_id", a.user_id, "user_name", a.user_name, "icon", a.icon, "sex", a.sex));
            }
        }
        return Reply.ok(Reply.page(rows, req));
    }

    // cus_id, query (a 连派号 or part of a name), pagenum, pagesize.
    private static Reply queryUser(Request req) {
        req.user();
        String q = req.str("query").trim();
        List<Object> rows = new ArrayList<>();
        for (Account a : Store.accounts()) {
            if (!q.isEmpty() && (q.equals(a.user_id + "") || a.user_name.contains(q))) {
                rows.add(Reply.map("user_id", a.user_id, "user_name", a.user_name, "icon", a.icon));
            }
        }
        return Reply.ok(Reply.page(rows, req));
    }

    // cus_id. data: the looks at the caller (besee_*) and by the caller (see_*), in all and today.
    private static Reply seeSum(Request req) {
        long me = req.user().user_id;
        LocalDate today = LocalDate.now();
        int beSeen = 0, beSeenToday = 0, seen = 0, seenToday = 0;
        for (Visit v : VISITS) {
            boolean isToday = Instant.ofEpochMilli(v.time).atZone(ZoneId.systemDefault()).toLocalDate().equals(today);
            if (v.viewed == me && !v.hiddenByViewed) {
                beSeen++;
                beSeenToday += isToday ? 1 : 0;
            }
            if (v.viewer == me && !v.hiddenByViewer) {
                seen++;
                seenToday += isToday ? 1 : 0;
            }
        }
        return Reply.ok(Reply.map("besee_sum", beSeen, "besee_today", beSeenToday, "see_sum", seen, "see_today", seenToday));
    }

    // cus_id, pagenum, pagesize. One row per other user, the latest look first: user_id (the viewer) or see_id
    // (the one viewed), see_name, icon, see_time (ms), see_memo (how many looks).
    private static Reply visits(Request req, boolean mine) {
        long me = req.user().user_id;
        Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
        for (int i = VISITS.size() - 1; i >= 0; i--) {
            Visit v = VISITS.get(i);
            if (mine ? v.viewer != me || v.hiddenByViewer : v.viewed != me || v.hiddenByViewed) {
                continue;
            }
            long other = mine ? v.viewed : v.viewer;
            Map<String, Object> row = rows.get(other);
            if (row == null) {
                Account a = Store.account(other);
                rows.put(other, Reply.map("user_id", other, "see_id", other + "", "see_name", a.user_name, "icon", a.icon,
                        "see_time", v.time + "", "see_memo", 1));
            } else {
                row.put("see_memo", (int) row.get("see_memo") + 1);
            }
        }
        return Reply.ok(Reply.page(new ArrayList<>(rows.values()), req));
    }

    // cus_id, op_id ("0": all, else the other user's id): takes looks off the caller's own list.
    private static Reply clearVisits(Request req, boolean mine) {
        long me = req.user().user_id;
        long op = req.num("op_id");
        for (Visit v : VISITS) {
            if (mine && v.viewer == me && (op == 0 || v.viewed == op)) {
                v.hiddenByViewer = true;
            } else if (!mine && v.viewed == me && (op == 0 || v.viewer == op)) {
                v.hiddenByViewed = true;
            }
        }
        return Reply.ok("删除成功", null);
    }

    // cus_id, friend_id: makes the two friends (both ways).
    private static Reply addFriend(Request req) {
        Account me = req.user();
        Account friend = req.user("friend_id");
        if (me != friend) {
            IMService.addFriend(me.user_id + "", friend.user_id + "");
        }
        return Reply.ok("添加成功", null);
    }

    // cus_id, friend_id: ends the friendship both ways.
    private static Reply deleteFriend(Request req) {
        IMService.deleteFriend(req.user().user_id + "", req.user("friend_id").user_id + "");
        return Reply.ok("删除成功", null);
    }

    // cus_id, isShowMe. data: [{user_id, user_name, user_memo, user_icon, show_name, user_ignore}], the caller first
    // when isShowMe is "true", then the friends.
    private static Reply friendList(Request req) {
        Account me = req.user();
        String mine = me.user_id + "";
        List<Object> rows = new ArrayList<>();
        if (req.bool("isShowMe")) {
            rows.add(Reply.map("user_id", mine, "user_name", me.user_name, "user_memo", "", "user_icon", me.icon,
                    "show_name", me.user_name, "user_ignore", false));
        }
        for (String id : IMService.getFriends(mine)) {
            Account a = Store.account(Long.parseLong(id));
            String memo = IMService.getFriendRemark(mine, id);
            rows.add(Reply.map("user_id", id, "user_name", a.user_name, "user_memo", memo, "user_icon", a.icon,
                    "show_name", memo.isEmpty() ? a.user_name : memo,
                    "user_ignore", IMService.getC2CReceiveOpt(mine, id) == V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE));
        }
        return Reply.ok(rows);
    }

    // cus_id, friend_id, memo: the remark the caller gives a friend.
    private static Reply updateMemo(Request req) {
        if (!IMService.setFriendRemark(req.user().user_id + "", req.user("friend_id").user_id + "", req.str("memo"))) {
            return Reply.fail(400, "对方不是你的好友");
        }
        return Reply.ok("修改成功", null);
    }

    // cus_id, friend_id, isBlack: puts the user on the caller's blacklist or takes them off.
    private static Reply setBlack(Request req) {
        String mine = req.user().user_id + "";
        String other = req.user("friend_id").user_id + "";
        if (req.bool("isBlack")) {
            IMService.addToBlackList(mine, other);
        } else {
            IMService.removeFromBlackList(mine, other);
        }
        return Reply.ok("设置成功", null);
    }

    // friend_id, cus_id, ignore: no-disturb for a friend's messages.
    private static Reply setIgnore(Request req) {
        IMService.setC2CReceiveOpt(req.user().user_id + "", req.user("friend_id").user_id + "",
                req.bool("ignore") ? V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_MESSAGE);
        return Reply.ok("设置成功", null);
    }

    // cus_id, friend_id, isCollect: whether the sentences written in this chat are collected.
    private static Reply setCollect(Request req) {
        String key = req.user().user_id + ":" + req.user("friend_id").user_id;
        if (req.bool("isCollect")) {
            NOT_COLLECTED.remove(key);
        } else {
            NOT_COLLECTED.add(key);
        }
        return Reply.ok("设置成功", null);
    }

    // cus_id, to_id, msg (a GET: in the query string). The IM service delivers it to both sides.
    private static Reply sendText(Request req) {
        Account me = req.user();
        Account to = req.user("to_id");
        if (req.str("msg").isEmpty()) {
            return Reply.fail(400, "消息不能为空");
        }
        if (IMService.sendC2CText(me.user_id + "", to.user_id + "", req.str("msg")) == null) {
            return Reply.fail(400, "消息已发出，但被对方拒收了");
        }
        if (collects(me.user_id, to.user_id)) {
            PrepareApi.collect(me.user_id, req.str("msg"));
        }
        return Reply.ok("发送成功", null);
    }

    // cus_id, to_id, time (ms) in the query string; multipart part "voice": the recording, kept under /voice/.
    private static Reply sendVoice(Request req) {
        Account me = req.user();
        Account to = req.user("to_id");
        Request.Upload voice = req.file("voice");
        if (voice == null || voice.bytes.length == 0) {
            return Reply.fail(400, "录音失败");
        }
        int seconds = (int) Math.max(1, Math.round(req.num("time", 1000) / 1000.0));
        if (IMService.sendC2CSound(me.user_id + "", to.user_id + "", Store.saveVoice(voice), seconds) == null) {
            return Reply.fail(400, "消息已发出，但被对方拒收了");
        }
        return Reply.ok("发送成功", null);
    }

    // cus_id, to_id (a GET): the time line before a message, a custom message carrying the time (ms).
    private static Reply sendTime(Request req) {
        IMService.sendC2CCustom(req.user().user_id + "", req.user("to_id").user_id + "", System.currentTimeMillis() + "");
        return Reply.ok(null);
    }

    // multipart part "file". msg: the stored picture's name under /img/.
    private static Reply addReportPhoto(Request req) {
        Request.Upload file = req.file("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.fail(400, "请选择图片");
        }
        return Reply.ok(Store.saveImage(file), null);
    }

    // cus_id, report_id (a user or a group), type (the reason), img (picture names, comma list), report_info.
    private static Reply report(Request req) {
        Account me = req.user();
        if (req.str("report_id").isEmpty() || req.str("type").isEmpty()) {
            return Reply.fail(400, "请选择举报原因");
        }
        REPORTS.add(Reply.map("cus_id", me.user_id, "report_id", req.str("report_id"), "type", req.str("type"),
                "img", req.str("img"), "report_info", req.str("report_info"), "time", System.currentTimeMillis()));
        return Reply.ok("举报成功", null);
    }

    // cus_id, pagenum, pagesize. The caller's system messages, the newest first (the screen reverses each page);
    // reading them clears the unread count.
    private static Reply systemMessages(Request req) {
        Inbox box = inbox(req.user().user_id);
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> m : box.messages) {
            rows.add(0, m);
        }
        box.unread = 0;
        return Reply.ok(Reply.page(rows, req));
    }

    // cus_id. data: {study, review, test (new counts, "0" for none), showMessage (the system row is listed),
    // ignore (system messages muted), unRead}.
    private static Reply homeMessage(Request req) {
        Inbox box = inbox(req.user().user_id);
        long[] study = StudyApi.newCounts(req.user());
        return Reply.ok(Reply.map("study", study[0] + "", "review", study[1] + "", "test", study[2] + "",
                "showMessage", box.shown, "ignore", box.ignore, "unRead", box.unread));
    }

    // cus_id: removes the system row with its messages; a new system message brings it back.
    private static Reply deleteSystem(Request req) {
        Inbox box = inbox(req.user().user_id);
        box.messages.clear();
        box.unread = 0;
        box.shown = false;
        return Reply.ok("删除成功", null);
    }

    // cus_id, ignore: mutes the system messages (their unread count no longer shows).
    private static Reply ignoreSystem(Request req) {
        inbox(req.user().user_id).ignore = req.bool("ignore");
        return Reply.ok("设置成功", null);
    }

    private static Inbox inbox(long userId) {
        return INBOXES.computeIfAbsent(userId, k -> new Inbox());
    }
}
