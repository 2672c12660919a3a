/*
 * Holds one conversation row for the page's conversation list. Gson serializes the fields
 * themselves, so each field name, not its getter, becomes the JSON key. Under Gson's default
 * settings a null field such as lastMsg is left out of the output.
 */
package com.mitatix.benben;

/**
 * One conversation as the page receives it; Gson writes the field names as the JSON keys.
 */
public class ConversionBean {

    private String userId;
    private String avatar;
    private String nickName;
    private int nuReadMsgNum;
    private String msgId;
    /**
     * Emitted under the key isSelf because Gson reads the field. The page and ImTest expect that
     * key, so renaming the field renames the key.
     */
    private boolean isSelf;
    private String lastMsg;
    private String time;
    private String conversionId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNuReadMsgNum(int nuReadMsgNum) {
        this.nuReadMsgNum = nuReadMsgNum;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }
}
