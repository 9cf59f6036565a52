// Stand-in backend (see BackendServer): a group's chat and its settings, on GroupApi's group model. The backend sends
// the members' messages through the IM stand-in, which delivers them live; every other change goes through GroupApi's
// methods, which change the IM service's group too.
package backend;

import com.tencent.imsdk.v2.IMService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class GroupChatApi {

    /** The sender of the time lines the app asks for before a message (no user sends them). */
    static final String TIME_SENDER = "administrator";

    private GroupChatApi() {
    }

    static void register() {
        BackendServer.route("/tencent/group/queryGroupDetailMyJoin", GroupChatApi::detailMyJoin);
        BackendServer.route("/tencent/group/getGroupListMemo", GroupChatApi::memos);
        BackendServer.route("/tencent/group/sendGroupMessage", GroupChatApi::sendText);
        BackendServer.route("/tencent/group/sendGroupVoiceMessage", GroupChatApi::sendVoice);
        BackendServer.route("/tencent/group/sendTimeMessage", GroupChatApi::sendTime);
        BackendServer.route("/tencent/chat/sendTeamMessageByOwner", GroupChatApi::sendNotice);
        BackendServer.route("/tencent/group/kickGroup", GroupChatApi::kick);
        BackendServer.route("/tencent/group/changeOwner", GroupChatApi::changeOwner);
        BackendServer.route("/tencent/team/updateGroupNameByOwner", GroupChatApi::rename);
        BackendServer.route("/tencent/group/updateGroupIntro", GroupChatApi::introduce);
        BackendServer.route("/tencent/group/updateGroupIcon", GroupChatApi::icon);
        BackendServer.route("/tencent/getGroupCustomList", GroupChatApi::tags);
        BackendServer.route("/tencent/group/updateGroupCustom", GroupChatApi::setTags);
        BackendServer.route("/tencent/group/changeGroupMemo", req -> {
            mine(req).memo = req.str("group_memo").trim();
            return Reply.ok("修改成功", null);
        });
        BackendServer.route("/tencent/group/updateTeamNick", req -> {
            GroupApi.Group g = GroupApi.group(req);
            Account a = req.user();
            GroupApi.member(g, a);
            GroupApi.setNick(g, a.user_id, req.str("memo").trim());
            return Reply.ok("修改成功", null);
        });
        BackendServer.route("/tencent/group/setGroupCollect", req -> {
            mine(req).collect = req.bool("isColelct");
            return Reply.ok("设置成功", null);
        });
    }

    /** The calling member's own settings for the group named by group_id (400 when not a member). */
    private static GroupApi.Member mine(Request req) {
        return GroupApi.member(GroupApi.group(req), req.user());
    }

    // cus_id, group_id: the group as its member sees it (GroupDetailModle); 404 when gone, 400 when not a member.
    private static Reply detailMyJoin(Request req) {
        GroupApi.Group g = GroupApi.group(req);
        Account a = req.user();
        GroupApi.member(g, a);
        return Reply.ok(GroupApi.detail(g, a.user_id));
    }

    // cus_id. data: [{group_id, group_memo}] for each group the user is in.
    private static Reply memos(Request req) {
        long me = req.user().user_id;
        List<Object> rows = new ArrayList<>();
        for (GroupApi.Group g : GroupApi.GROUPS.values()) {
            GroupApi.Member m = g.members.get(me);
            if (m != null) {
                rows.add(Reply.map("group_id", String.valueOf(g.id), "group_memo", m.memo));
            }
        }
        return Reply.ok(rows);
    }

    // cus_id, group_id, msg; with mentions also showName ("@name@name", cut from the front of msg by the app) and
    // tixing (the members' ids): the text goes to the group with the mentions in front.
    private static Reply sendText(Request req) {
        GroupApi.Group g = GroupApi.group(req);
        Account a = req.user();
        GroupApi.Member member = GroupApi.member(g, a);
        String text = req.str("showName") + req.str("msg");
        if (text.trim().isEmpty()) {
            return Reply.fail(400, "消息不能为空");
        }
        IMService.sendGroupText(String.valueOf(a.user_id), String.valueOf(g.id), text);
        if (member.collect) {
            PrepareApi.collect(a.user_id, req.str("msg"));
        }
        return Reply.ok("发送成功", null);
    }

    // cus_id, group_id, time (milliseconds), multipart part "file": a voice to the group, kept under /voice/.
    private static Reply sendVoice(Request req) {
        GroupApi.Group g = GroupApi.group(req);
        Account a = req.user();
        GroupApi.member(g, a);
        Request.Upload file = req.file("file");
        if (file == null || file.bytes.length == 0) {
            return Reply.fail(400, "语音文件为空");
        }
        int seconds = (int) Math.max(1, Math.round(req.num("time", 1000) / 1000.0));
        IMService.sendGroupSound(String.valueOf(a.user_id), String.valueOf(g.id), Store.saveVoice(file), seconds);
        return Reply.ok("发送成功", null);
    }

    // group_id (GET): a time line (a custom message the app draws as the time) before the next message.
    private static Reply sendTime(Request req) {
        GroupApi.Group g = GroupApi.group(req);
        IMService.sendGroupCustom(TIME_SENDER, String.valueOf(g.id), String.valueOf(System.currentTimeMillis()));
        return Reply.ok(null);
    }

    // cus_id (the owner), group_id, msg (up to 200 characters): the owner's notice, sent to the group as the owner.
    private static Reply sendNotice(Request req) {
        GroupApi.Group g = GroupApi.owned(req);
        String msg = req.str("msg").trim();
        if (msg.isEmpty() || msg.length() > 200) {
            return Reply.fail(400, msg.isEmpty() ? "请输入群消息" : "群消息不能超过200字");
        }
        IMService.sendGroupText(String.valueOf(g.owner), String.valueOf(g.id), msg);
        return Reply.ok("发布成功", null);
    }

    // cus_id (the owner), group_id, members "1,2", sign (the MD5 of "cus_id=<id>&members=<members>&token=<the login's
    // token>"): the owner removes members.
    private static Reply kick(Request req) throws Exception {
        GroupApi.Group g = GroupApi.owned(req);
        req.signed("cus_id=" + req.str("cus_id") + "&members=" + req.str("members") + "&token=" + req.user().token);
        List<Long> ids = GroupApi.ids(req.str("members"));
        ids.removeIf(id -> id == g.owner || !g.members.containsKey(id));
        if (ids.isEmpty()) {
            return Reply.fail(400, "请选择要删除的群员");
        }
        GroupApi.remove(g, g.owner, ids);
        return Reply.ok("删除成功", null);
    }

    // cus_id (the owner), group_id, new_owner_id (a member).
    private static Reply changeOwner(Request req) {
        GroupApi.Group g = GroupApi.owned(req);
        long to = req.num("new_owner_id", 0);
        if (to == g.owner || !g.members.containsKey(to)) {
            return Reply.fail(400, "请选择一名群成员");
        }
        GroupApi.setOwner(g, to);
        return Reply.ok("转让成功", null);
    }

    // cus_id (the owner), group_id, name.
    private static Reply rename(Request req) {
        GroupApi.Group g = GroupApi.owned(req);
        String name = req.str("name").trim();
        if (name.isEmpty()) {
            return Reply.fail(400, "群名称不能为空");
        }
        g.name = name;
        GroupApi.infoChanged(g);
        return Reply.ok("修改成功", null);
    }

    // cus_id (the owner), group_id, content.
    private static Reply introduce(Request req) {
        GroupApi.Group g = GroupApi.owned(req);
        g.introduce = req.str("content").trim();
        GroupApi.infoChanged(g);
        return Reply.ok("修改成功", null);
    }

    // group_id, cus_id (the owner), multipart part "file". data: the icon's file name under /img/.
    private static Reply icon(Request req) {
        GroupApi.Group g = GroupApi.owned(req);
        Request.Upload file = req.file("file");
        if (file == null) {
            return Reply.fail(400, "请选择图片");
        }
        g.icon = Store.saveImage(file);
        GroupApi.infoChanged(g);
        return Reply.ok("上传成功", g.icon);
    }

    // group_id. data (HobbyListModle): the common group tags (user_id -1), then the group's own tag (user_id = the
    // group's id, set through /user/addHobbyById); select = the group has it.
    private static Reply tags(Request req) {
        GroupApi.Group g = GroupApi.group(req);
        List<String> has = Arrays.asList(g.tips.split(","));
        List<Map<String, Object>> rows = new ArrayList<>();
        Store.data().getAsJsonArray("group_tag").forEach(t -> rows.add(Reply.map("id", rows.size() + 1, "user_id", -1,
                "hobby", t.getAsString(), "select", has.contains(t.getAsString()))));
        String own = Store.customHobby.get(g.id);
        if (own != null) {
            rows.add(Reply.map("id", rows.size() + 1, "user_id", g.id, "hobby", own, "select", has.contains(own)));
        }
        return Reply.ok(rows);
    }

    // cus_id (the owner), group_id, tips "A,B,C": the group's tags.
    private static Reply setTags(Request req) {
        GroupApi.Group g = GroupApi.owned(req);
        g.tips = req.str("tips").trim();
        return Reply.ok("保存成功", null);
    }
}
