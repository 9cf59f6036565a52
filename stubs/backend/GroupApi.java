// Stand-in backend (see BackendServer): groups. One Group object per group holds all the backend knows of it;
// the IM stand-in holds the same group (name, face, introduction, owner, members, name cards): every change
// goes through the methods below, which change both. Also "groups I viewed" and the face-to-face codes.
package backend;

import com.tencent.imsdk.v2.IMService;
import com.tencent.imsdk.v2.V2TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GroupApi {

    /** A group. Its IM group ID is String.valueOf(id). */
    public static final class Group {
        public final long id;
        public String name = "";
        /** A file name under /img/, or "". */
        public String icon = "";
        public String introduce = "";
        /** The tags, a comma list. */
        public String tips = "";
        public long owner;
        /** Members in join order, the owner first. */
        public final Map<Long, Member> members = new LinkedHashMap<>();
        public boolean needQuestion;
        public final List<Question> questions = new ArrayList<>();

        Group(long id) {
            this.id = id;
        }
    }

    /** What a member set for a group: the nick name others see (the IM name card), and their own memo and collect setting (no-disturb is the IM receive option). */
    public static final class Member {
        public String nick = "";
        public String memo = "";
        public boolean collect;
    }

    /** A join question with the answer the owner expects. */
    public static final class Question {
        public String question;
        public String answer;

        Question(String question, String answer) {
            this.question = question;
            this.answer = answer;
        }
    }

    /** People who typed the same face-to-face code near one place, and the group made for them (0 until then). */
    static final class Face {
        final String key;
        final double px;
        final double py;
        final List<Long> users = new ArrayList<>();
        long group;
        long time;

        Face(String key, double px, double py) {
            this.key = key;
            this.px = px;
            this.py = py;
        }
    }

    /** Face-to-face: the same code counts within this many degrees (about 1 km) and for 30 minutes. */
    private static final double NEAR = 0.01;
    private static final long FACE_MILLIS = 30 * 60 * 1000L;

    static final Map<Long, Group> GROUPS = new LinkedHashMap<>();
    /** Per user, the groups whose information they opened, newest first. */
    static final Map<Long, List<Long>> VIEWS = new HashMap<>();
    static final List<Face> FACES = new ArrayList<>();

    private GroupApi() {
    }

    static void register() {
        BackendServer.onReset(() -> {
            GROUPS.clear();
            VIEWS.clear();
            FACES.clear();
        });
        BackendServer.route("/group/getGroupListByRecommend", GroupApi::recommend);
        BackendServer.route("/group/getGroupListByJoin", req -> Reply.ok(Reply.page(joined(req.user(), false), req)));
        BackendServer.route("/group/getGroupListByCreate", req -> Reply.ok(Reply.page(joined(req.user(), true), req)));
        BackendServer.route("/group/getGroupMySeeList", GroupApi::viewed);
        BackendServer.route("/user/setMySeeGroupStauts", req -> {
            VIEWS.remove(req.user().user_id);
            return Reply.ok("删除成功", null);
        });
        BackendServer.route("/tencent/group/queryGroup", GroupApi::queryGroup);
        BackendServer.route("/tencent/group/queryGroupDetail", GroupApi::queryGroupDetail);
        BackendServer.route("/tencent/group/getGroupQuestion", GroupApi::getQuestions);
        BackendServer.route("/tencent/group/setGroupQuestion", GroupApi::setQuestions);
        BackendServer.route("/tencent/group/getFriendListForGroup", GroupApi::friendsForGroup);
        BackendServer.route("/tencent/group/createGroup", GroupApi::createGroup);
        BackendServer.route("/tencent/group/addGroup", GroupApi::addGroup);
        BackendServer.route("/tencent/team/joinGroupByFace", GroupApi::joinGroup);
        BackendServer.route("/tencent/group/leaveGroup", GroupApi::leaveGroup);
        BackendServer.route("/tencent/group/removeGroup", GroupApi::removeGroup);
        BackendServer.route("/tencent/group/muteTeam", GroupApi::muteTeam);
        BackendServer.route("/tencent/group/searchGroupByFace", req -> Reply.ok(faceRows(face(req))));
        BackendServer.route("/tencent/group/createGroupByFace", GroupApi::createGroupByFace);
    }

    // ------------------------------------------------------------------ the group model (both sides)

    /** The group with this id, or null. */
    public static Group find(String id) {
        synchronized (BackendServer.LOCK) {
            return id != null && id.matches("\\d{1,18}") ? GROUPS.get(Long.parseLong(id)) : null;
        }
    }

    /** The group named by the param group_id; answers 404 (the screens' "gone" status) when there is none. */
    public static Group group(Request req) {
        Group g = find(req.str("group_id"));
        if (g == null) {
            throw Reply.error(404, "该群不存在或已解散");
        }
        return g;
    }

    /** The group's member, or answers 400 when the user is not one. */
    public static Member member(Group g, Account a) {
        Member m = g.members.get(a.user_id);
        if (m == null) {
            throw Reply.error(400, "你不是该群成员");
        }
        return m;
    }

    /** Answers 400 unless the user owns the group. */
    public static void owner(Group g, Account a) {
        if (g.owner != a.user_id) {
            throw Reply.error(400, "只有群主可以操作");
        }
    }

    /** The group named by group_id, after checking that the calling user (cus_id) owns it. */
    public static Group owned(Request req) {
        Group g = group(req);
        owner(g, req.user());
        return g;
    }

    /** A new group owned by owner, with the other members invited by the owner. */
    public static Group create(long owner, String name, List<Long> members) {
        Group g = new Group(200000 + Store.nextId("group"));
        g.name = name;
        g.owner = owner;
        g.members.put(owner, new Member());
        GROUPS.put(g.id, g);
        IMService.createGroup(String.valueOf(g.id), String.valueOf(owner), name, "", "", new ArrayList<String>());
        add(g, owner, members);
        return g;
    }

    /** Adds the users not yet members: invited by opUser, or joined by themselves when opUser is the only one added. */
    public static void add(Group g, long opUser, List<Long> users) {
        List<String> added = new ArrayList<>();
        for (long u : users) {
            if (!g.members.containsKey(u)) {
                g.members.put(u, new Member());
                added.add(String.valueOf(u));
            }
        }
        if (added.size() == 1 && added.get(0).equals(String.valueOf(opUser))) {
            IMService.joinGroup(String.valueOf(g.id), added.get(0));
        } else if (!added.isEmpty()) {
            IMService.addGroupMembers(String.valueOf(g.id), String.valueOf(opUser), added);
        }
    }

    /** Removes members (never the owner): kicked by opUser, or left by themselves when opUser is the one removed. */
    public static void remove(Group g, long opUser, List<Long> users) {
        List<String> removed = new ArrayList<>();
        for (long u : users) {
            if (u != g.owner && g.members.remove(u) != null) {
                removed.add(String.valueOf(u));
            }
        }
        if (removed.size() == 1 && removed.get(0).equals(String.valueOf(opUser))) {
            IMService.quitGroup(String.valueOf(g.id), removed.get(0));
        } else if (!removed.isEmpty()) {
            IMService.removeGroupMembers(String.valueOf(g.id), String.valueOf(opUser), removed);
        }
    }

    /** Dissolves a group. */
    public static void dismiss(Group g) {
        GROUPS.remove(g.id);
        IMService.dismissGroup(String.valueOf(g.id), String.valueOf(g.owner));
    }

    /** Makes a member the owner. */
    public static void setOwner(Group g, long newOwner) {
        g.owner = newOwner;
        IMService.setGroupOwner(String.valueOf(g.id), String.valueOf(newOwner));
    }

    /** Tells the IM service the group's name, icon and introduction; call it whenever they change. */
    public static void infoChanged(Group g) {
        IMService.setGroupInfo(String.valueOf(g.id), g.name, g.icon, g.introduce, null);
    }

    /** Sets a member's nick name in the group (the IM name card). */
    public static void setNick(Group g, long user, String nick) {
        g.members.get(user).nick = nick;
        IMService.setNameCard(String.valueOf(g.id), String.valueOf(user), nick);
    }

    /** A group with its members as the information and settings screens read it (GroupDetailModle), seen by a user. */
    public static Map<String, Object> detail(Group g, long viewer) {
        Member mine = g.members.get(viewer);
        List<Object> members = new ArrayList<>();
        for (Map.Entry<Long, Member> e : g.members.entrySet()) {
            Account a = Store.account(e.getKey());
            members.add(Reply.map("member_id", String.valueOf(e.getKey()), "member_name", showName(e.getKey(), e.getValue()),
                    "member_icon", a == null ? "" : a.icon, "owner", e.getKey() == g.owner));
        }
        return Reply.map("group_id", g.id, "group_name", g.name, "group_memo", mine == null ? "" : mine.memo,
                "group_introduce", g.introduce, "group_icon", g.icon, "group_tips", g.tips,
                "show_name", mine == null ? "" : mine.nick, "group_owner_id", String.valueOf(g.owner),
                "collect", mine != null && mine.collect, "need_question", g.needQuestion, "members", members);
    }

    /** The member's nick name in the group, else the user's name. */
    public static String showName(long user, Member m) {
        Account a = Store.account(user);
        return !m.nick.isEmpty() ? m.nick : a == null ? String.valueOf(user) : a.user_name;
    }

    /** "1,2," (also with spaces or empty parts) as ids. */
    static List<Long> ids(String list) {
        List<Long> ids = new ArrayList<>();
        for (String s : list.split(",")) {
            if (s.trim().matches("\\d{1,18}")) {
                ids.add(Long.parseLong(s.trim()));
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ lists

    /** A row of the recommended and viewed lists (GroupModle): user_id is the viewer's id when a member, else "0". */
    private static Map<String, Object> row(Group g, long viewer) {
        return Reply.map("group_id", g.id, "group_name", g.name, "group_icon", g.icon, "group_tips", g.tips,
                "group_introduce", g.introduce, "user_id", g.members.containsKey(viewer) ? String.valueOf(viewer) : "0",
                "need_question", g.needQuestion);
    }

    // cus_id, pagenum, pagesize: the groups the user is not in, the most members first.
    private static Reply recommend(Request req) {
        long me = req.user().user_id;
        List<Group> groups = new ArrayList<>();
        for (Group g : GROUPS.values()) {
            if (!g.members.containsKey(me)) {
                groups.add(g);
            }
        }
        groups.sort((a, b) -> b.members.size() - a.members.size());
        List<Object> rows = new ArrayList<>();
        for (Group g : groups) {
            rows.add(row(g, me));
        }
        return Reply.ok(Reply.page(rows, req));
    }

    // The groups the user created, or joined without owning them (GrouoJoinModle rows), in the order made.
    private static List<Object> joined(Account a, boolean created) {
        List<Object> rows = new ArrayList<>();
        for (Group g : GROUPS.values()) {
            Member m = g.members.get(a.user_id);
            if (m != null && (g.owner == a.user_id) == created) {
                rows.add(Reply.map("group_id", g.id, "group_name", g.name, "group_icon", g.icon, "group_tips", g.tips,
                        "group_memo", m.memo));
            }
        }
        return rows;
    }

    // cus_id, pagenum, pagesize: the groups whose information the user opened, newest first (dissolved ones left out).
    private static Reply viewed(Request req) {
        long me = req.user().user_id;
        List<Object> rows = new ArrayList<>();
        for (long id : VIEWS.getOrDefault(me, Collections.emptyList())) {
            if (GROUPS.containsKey(id)) {
                rows.add(row(GROUPS.get(id), me));
            }
        }
        return Reply.ok(Reply.page(rows, req));
    }

    // cus_id, query (a group id, or a part of a name), pagenum, pagesize.
    private static Reply queryGroup(Request req) {
        long me = req.user().user_id;
        String q = req.str("query").trim();
        List<Object> rows = new ArrayList<>();
        for (Group g : GROUPS.values()) {
            if (!q.isEmpty() && (String.valueOf(g.id).equals(q) || g.name.contains(q))) {
                rows.add(Reply.map("group_id", g.id, "group_name", g.name, "group_icon", g.icon,
                        "group_introduce", g.introduce, "member", g.members.containsKey(me), "needAnswer", g.needQuestion));
            }
        }
        return Reply.ok(Reply.page(rows, req));
    }

    // cus_id, group_id: the group's information; the user has viewed it.
    private static Reply queryGroupDetail(Request req) {
        Account a = req.user();
        Group g = group(req);
        List<Long> views = VIEWS.computeIfAbsent(a.user_id, k -> new ArrayList<>());
        views.remove(g.id);
        views.add(0, g.id);
        return Reply.ok(detail(g, a.user_id));
    }

    // ------------------------------------------------------------------ join questions

    // group_id. data: [{question, answer, need_question}], [] when there are none.
    private static Reply getQuestions(Request req) {
        Group g = group(req);
        List<Object> rows = new ArrayList<>();
        for (Question q : g.questions) {
            rows.add(Reply.map("question", q.question, "answer", q.answer, "need_question", g.needQuestion));
        }
        return Reply.ok(rows);
    }

    // cus_id (the owner), group_id, need_question "true"/"false", question "q1,a1,q2,a2" ("" when off).
    private static Reply setQuestions(Request req) {
        Group g = owned(req);
        String[] parts = req.str("question").isEmpty() ? new String[0] : req.str("question").split(",", -1);
        List<Question> questions = new ArrayList<>();
        for (int i = 0; i + 1 < parts.length; i += 2) {
            questions.add(new Question(parts[i], parts[i + 1]));
        }
        if (req.bool("need_question") && questions.isEmpty()) {
            return Reply.fail(400, "问题或答案不能为空");
        }
        g.needQuestion = req.bool("need_question");
        g.questions.clear();
        g.questions.addAll(questions);
        return Reply.ok("设置成功", null);
    }

    /** The group's answers as a joining user sends them: "a1,a2". */
    private static String answers(Group g) {
        List<String> answers = new ArrayList<>();
        for (Question q : g.questions) {
            answers.add(q.answer);
        }
        return String.join(",", answers);
    }

    // ------------------------------------------------------------------ making, joining and leaving groups

    // cus_id, group_id ("0" when none), type ("1": to invite into that group, so its members are left out).
    // data: [{user_id, showname (the remark, else the name), icon}].
    private static Reply friendsForGroup(Request req) {
        Account a = req.user();
        Group g = req.str("type").equals("1") ? group(req) : null;
        List<Object> rows = new ArrayList<>();
        for (String f : IMService.getFriends(String.valueOf(a.user_id))) {
            Account friend = f.matches("\\d{1,18}") ? Store.account(Long.parseLong(f)) : null;
            if (friend == null || g != null && g.members.containsKey(friend.user_id)) {
                continue;
            }
            String remark = IMService.getFriendRemark(String.valueOf(a.user_id), f);
            rows.add(Reply.map("user_id", friend.user_id, "showname", remark == null || remark.isEmpty() ? friend.user_name : remark,
                    "icon", friend.icon));
        }
        return Reply.ok(rows);
    }

    // cus_id (the owner), group_name, members "1,2,". data: {group_id}.
    private static Reply createGroup(Request req) {
        Account a = req.user();
        if (req.str("group_name").trim().isEmpty()) {
            return Reply.fail(400, "群名称不能为空");
        }
        Group g = create(a.user_id, req.str("group_name").trim(), ids(req.str("members")));
        return Reply.ok("创建成功", Reply.map("group_id", g.id));
    }

    // cus_id, group_id, members, answer: a member invites users, or a user joins (members = the user alone; a member
    // joining again is no change). A group with join questions takes a new user only with its answers,
    // "a1,a2" in the questions' order.
    private static Reply addGroup(Request req) {
        Account a = req.user();
        Group g = group(req);
        List<Long> users = ids(req.str("members"));
        if (users.isEmpty()) {
            return Reply.fail(400, "请选择成员");
        }
        if (!(users.size() == 1 && users.get(0) == a.user_id)) {
            member(g, a);
        } else if (g.needQuestion && !g.members.containsKey(a.user_id) && !req.str("answer").equals(answers(g))) {
            return Reply.fail(400, "答案不正确！");
        }
        add(g, a.user_id, users);
        return Reply.ok("加入成功", null);
    }

    // cus_id, group_id: the user joins (from the group's information, or a face-to-face group).
    private static Reply joinGroup(Request req) {
        Account a = req.user();
        add(group(req), a.user_id, Collections.singletonList(a.user_id));
        return Reply.ok("加入成功", null);
    }

    // cus_id, group_id: a member who is not the owner leaves.
    private static Reply leaveGroup(Request req) {
        Account a = req.user();
        Group g = group(req);
        member(g, a);
        if (g.owner == a.user_id) {
            return Reply.fail(400, "请先转让群主后再退群");
        }
        remove(g, a.user_id, Collections.singletonList(a.user_id));
        return Reply.ok("退群成功", null);
    }

    // cus_id (the owner), group_id, token (the login's), sign (the MD5 of "cus_id=<id>&group_id=<id>"): the owner
    // dissolves the group.
    private static Reply removeGroup(Request req) throws Exception {
        Account a = req.user();
        Group g = group(req);
        if (a.token.isEmpty() || !a.token.equals(req.str("token"))) {
            return Reply.fail(400, "登录已失效，请重新登录");
        }
        req.signed("cus_id=" + a.user_id + "&group_id=" + req.str("group_id"));
        owner(g, a);
        dismiss(g);
        return Reply.ok("解散成功", null);
    }

    // cus_id, group_id, ignore "true"/"false": a member's no-disturb setting for the group.
    private static Reply muteTeam(Request req) {
        Account a = req.user();
        Group g = group(req);
        member(g, a);
        IMService.setGroupReceiveOpt(String.valueOf(a.user_id), String.valueOf(g.id),
                req.bool("ignore") ? V2TIMMessage.V2TIM_RECEIVE_NOT_NOTIFY_MESSAGE : V2TIMMessage.V2TIM_RECEIVE_MESSAGE);
        return Reply.ok("设置成功", null);
    }

    // ------------------------------------------------------------------ face to face

    /** face_key, cus_id, px, py: the code's gathering near this place (a new one when there is none), the user in it. */
    private static Face face(Request req) {
        Account a = req.user();
        String key = req.str("face_key");
        if (!key.matches("\\d{4}")) {
            throw Reply.error(400, "请输入四位数字");
        }
        double px = parse(req.str("px"));
        double py = parse(req.str("py"));
        long now = System.currentTimeMillis();
        FACES.removeIf(f -> now - f.time > FACE_MILLIS || f.group != 0 && !GROUPS.containsKey(f.group));
        Face face = null;
        for (Face f : FACES) {
            if (f.key.equals(key) && Math.abs(f.px - px) < NEAR && Math.abs(f.py - py) < NEAR) {
                face = f;
            }
        }
        if (face == null) {
            face = new Face(key, px, py);
            FACES.add(face);
        }
        if (!face.users.contains(a.user_id)) {
            face.users.add(a.user_id);
        }
        face.time = now;
        return face;
    }

    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw Reply.error(400, "定位失败");
        }
    }

    // data: [{group_id ("0" while none), user_nama, icon}] for each user of the code.
    private static List<Object> faceRows(Face f) {
        List<Object> rows = new ArrayList<>();
        for (long u : f.users) {
            Account a = Store.account(u);
            rows.add(Reply.map("group_id", String.valueOf(f.group), "user_nama", a == null ? String.valueOf(u) : a.user_name,
                    "icon", a == null ? "" : a.icon));
        }
        return rows;
    }

    // face_key, cus_id, px, py: makes the code's group with the user as owner, or adds the user to the group another
    // user of the code made already. data: {group_id}.
    private static Reply createGroupByFace(Request req) {
        Account a = req.user();
        Face f = face(req);
        if (f.group == 0) {
            f.group = create(a.user_id, a.user_name + "的群", new ArrayList<Long>()).id;
        } else {
            add(GROUPS.get(f.group), a.user_id, Collections.singletonList(a.user_id));
        }
        return Reply.ok("创建成功", Reply.map("group_id", f.group));
    }
}
