package com.mitatix.benben;

/**
 * The page's JSON for toChat: the peer to chat with.
 */
public class ChatInfo {

    /**
     * Field names must match the page's JSON keys, userId and nickName.
     */
    private String userId;
    private String nickName;

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }
}
