// Stand-in for the Tencent IM SDK's V2TIMGroupManager: groups and members in IMService's state, as the
// logged-in user sees them.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class V2TIMGroupManager {
    V2TIMGroupManager() {
    }

    /** One result per group: code 0 with its name and the logged-in user's receive option, or 10010 if it does not exist. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        List<V2TIMGroupInfoResult> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            for (String id : groupIDList) {
                IMService.Group g = IMService.group(id);
                V2TIMGroupInfo info = new V2TIMGroupInfo(g == null ? null : g.name, IMService.getGroupReceiveOpt(me.id, id));
                list.add(new V2TIMGroupInfoResult(g == null ? IMService.ERR_GROUP_NOT_FOUND : 0, info));
            }
        }
        IMService.succeed(callback, list);
    }

    /** The members passing the filter (V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_...) in join order, in one page. */
    public void getGroupMemberList(String groupID, int filter, long nextSeq,
                                   V2TIMValueCallback<V2TIMGroupMemberInfoResult> callback) {
        List<V2TIMGroupMemberFullInfo> list = new ArrayList<>();
        synchronized (IMService.class) {
            IMService.User me = IMService.me(callback);
            if (me == null) return;
            IMService.Group g = IMService.group(groupID);
            if (g == null) {
                IMService.fail(callback, IMService.ERR_GROUP_NOT_FOUND, "group not found");
                return;
            }
            if (!g.members.containsKey(me.id)) {
                IMService.fail(callback, IMService.ERR_NOT_GROUP_MEMBER, "not a group member");
                return;
            }
            for (Map.Entry<String, IMService.Member> e : g.members.entrySet()) {
                if (passes(e.getValue().role, filter)) {
                    V2TIMGroupMemberFullInfo info = new V2TIMGroupMemberFullInfo();
                    IMService.fill(info, g, e.getKey(), me.id);
                    list.add(info);
                }
            }
        }
        // The nextSeq argument is ignored here: every member that passes the filter comes back in
        // one page with cursor 0, whereas the SDK returns the member list in pages.
        IMService.succeed(callback, new V2TIMGroupMemberInfoResult(0, list));
    }

    private static boolean passes(int role, int filter) {
        switch (filter) {
            case V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_OWNER:
                return role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_OWNER;
            case V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_ADMIN:
                return role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_ADMIN;
            case V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_FILTER_COMMON:
                return role == V2TIMGroupMemberFullInfo.V2TIM_GROUP_MEMBER_ROLE_MEMBER;
            default:
                return true;
        }
    }
}
