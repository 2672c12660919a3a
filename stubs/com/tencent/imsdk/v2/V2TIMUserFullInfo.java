// Stand-in for the IM SDK (com.tencent.imsdk.v2: native code and a cloud server, neither runs here); see V2TIMManager.
package com.tencent.imsdk.v2;

/** No profiles are set here: nickname and face URL stay empty. */
public class V2TIMUserFullInfo extends V2TIMUserInfo {

    V2TIMUserFullInfo(String userID) {
        super(userID);
    }

    public String getNickName() {
        return "";
    }

    public String getFaceUrl() {
        return "";
    }
}
