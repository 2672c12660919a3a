// Stand-in for the IM SDK (com.tencent.imsdk.v2: native code and a cloud server, neither runs here); see V2TIMManager.
package com.tencent.imsdk.v2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMMessageManager {

    final List<V2TIMAdvancedMsgListener> advancedMsgListeners = new ArrayList<>();

    public V2TIMMessage createCustomMessage(byte[] data) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM, null, data);
    }

    public V2TIMMessage createTextMessage(String text) {
        return new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT, text, null);
    }

    /**
     * groupID, priority, onlineUserOnly and offlinePushInfo are ignored in this stub: every
     * message goes to receiver one to one and waits until that account next logs in here, unlike
     * the real SDK, which sends to the group when groupID is set and does not keep the message for
     * offline users when onlineUserOnly is true.
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              V2TIMOfflinePushInfo offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        if (im.loginUser == null || TextUtils.isEmpty(receiver)) {
            V2TIMManager.post(() -> callback.onError(6014, "not logged in or no receiver"));
            return null;
        }
        message.msgID = String.valueOf(++im.lastMsgID);
        message.sender = im.loginUser;
        message.timestamp = System.currentTimeMillis() / 1000;
        V2TIMConversation own = im.conversationsOf(im.loginUser).computeIfAbsent(receiver, V2TIMConversation::new);
        own.messages.add(message);
        V2TIMConversation theirs = im.conversationsOf(receiver).computeIfAbsent(im.loginUser, V2TIMConversation::new);
        theirs.messages.add(message);
        theirs.unreadCount++;
        im.undelivered.computeIfAbsent(receiver, k -> new ArrayList<>()).add(message);
        V2TIMManager.post(() -> callback.onSuccess(message));
        im.conversationManager.announce(own);
        im.deliver();
        return message.msgID;
    }

    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        V2TIMConversation conversation = im.conversationsOf(im.loginUser).get(userID);
        if (conversation != null) {
            conversation.unreadCount = 0;
        }
        V2TIMManager.post(callback::onSuccess);
    }

    /** The conversation's messages before lastMsg (from the newest when null), newest first, at most count. */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        V2TIMConversation conversation = im.conversationsOf(im.loginUser).get(userID);
        List<V2TIMMessage> messages = new ArrayList<>(conversation == null ? Collections.emptyList() : conversation.messages);
        if (lastMsg != null) {
            messages = messages.subList(0, Math.max(0, messages.indexOf(lastMsg)));
        }
        Collections.reverse(messages);
        List<V2TIMMessage> result = new ArrayList<>(messages.subList(0, Math.min(count, messages.size())));
        V2TIMManager.post(() -> callback.onSuccess(result));
    }

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        advancedMsgListeners.add(listener);
    }
}
