// Stand-in for the IM SDK (com.tencent.imsdk.v2: native code and a cloud server, neither runs here); see V2TIMManager.
package com.tencent.imsdk.v2;

public class V2TIMMessage {

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;

    private final int elemType;
    private final V2TIMTextElem textElem;
    final byte[] customData;
    String msgID;
    String sender;
    long timestamp;

    V2TIMMessage(int elemType, String text, byte[] customData) {
        this.elemType = elemType;
        this.textElem = new V2TIMTextElem(text);
        this.customData = customData;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** Sent by the account logged in now. */
    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().loginUser);
    }

    public int getElemType() {
        return elemType;
    }

    /**
     * This is never null here, even for custom messages. The SDK gives null for messages that are
     * not text.
     */
    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
