/*
 * Receives the page's JSON for login and call requests. Gson fills the private fields by name, so
 * each field must spell its JSON key exactly, underscores included.
 */
package com.mitatix.benben;

/**
 * The page's JSON for loginIM, startVideoService and startVoiceService, as Gson reads it.
 */
public class UserInfoBean {

    private String userID;
    private String userSig;
    /**
     * Read as an int, so the page's appid must be a whole number within int range, such as
     * 1400000001 in CallTest.
     */
    private int appid;
    private String lawyer_userID;
    private String lawyer_user_nickname;
    private String lawyer_head_img;
    private String nickName;
    private String avatar;

    public String getUserID() {
        return userID;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getAppid() {
        return appid;
    }

    public String getLawyer_userID() {
        return lawyer_userID;
    }

    public String getLawyer_user_nickname() {
        return lawyer_user_nickname;
    }

    public String getLawyer_head_img() {
        return lawyer_head_img;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }
}
