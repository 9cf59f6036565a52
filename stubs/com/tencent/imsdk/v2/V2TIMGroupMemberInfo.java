// Stand-in for the Tencent IM SDK's V2TIMGroupMemberInfo: a group member as one user sees it.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    String userID;
    String nickName = "";
    String faceUrl = "";
    String nameCard = "";
    String friendRemark = "";

    V2TIMGroupMemberInfo() {
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    /** The member's face image file name, "" if none. */
    public String getFaceUrl() {
        return faceUrl;
    }

    public String getNameCard() {
        return nameCard;
    }

    /** The remark the viewing user gives this member as a friend, "" if none. */
    public String getFriendRemark() {
        return friendRemark;
    }
}
