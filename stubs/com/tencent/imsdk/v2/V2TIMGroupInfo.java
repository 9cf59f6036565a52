// Stand-in for the Tencent IM SDK's V2TIMGroupInfo: a group as the logged-in user sees it.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    private final String groupName;
    private final int recvOpt;

    V2TIMGroupInfo(String groupName, int recvOpt) {
        this.groupName = groupName;
        this.recvOpt = recvOpt;
    }

    public String getGroupName() {
        return groupName;
    }

    /** How the logged-in user receives the group's messages (V2TIMMessage.V2TIM_RECEIVE_...). */
    public int getRecvOpt() {
        return recvOpt;
    }
}
