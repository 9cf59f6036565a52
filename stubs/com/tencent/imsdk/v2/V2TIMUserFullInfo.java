// Stand-in for the Tencent IM SDK's V2TIMUserFullInfo: a user's profile.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private final String nickName;
    private final String faceUrl;

    V2TIMUserFullInfo(String nickName, String faceUrl) {
        this.nickName = nickName;
        this.faceUrl = faceUrl;
    }

    public String getNickName() {
        return nickName;
    }

    /** The face image file name (under the app's /img/ host), "" if none. */
    public String getFaceUrl() {
        return faceUrl;
    }
}
