// Stand-in for the IM SDK (com.tencent.imsdk.v2: native code and a cloud server, neither runs here); see V2TIMManager.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMConversationManager {

    private V2TIMConversationListener listener = new V2TIMConversationListener();

    public void setConversationListener(V2TIMConversationListener listener) {
        this.listener = listener;
    }

    /** The logged-in account's conversations, newest last message first, from index nextSeq, at most count. */
    public void getConversationList(long nextSeq, int count, V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        // When no one is logged in, this gives an empty list, where the SDK reports an error.
        List<V2TIMConversation> all = new ArrayList<>(im.conversationsOf(im.loginUser).values());
        all.sort((a, b) -> Long.compare(Long.parseLong(b.getLastMessage().getMsgID()), Long.parseLong(a.getLastMessage().getMsgID())));
        int from = (int) Math.min(nextSeq, all.size());
        int to = Math.min(all.size(), from + count);
        V2TIMConversationResult result = new V2TIMConversationResult(to > from ? to : 0, new ArrayList<>(all.subList(from, to)));
        V2TIMManager.post(() -> callback.onSuccess(result));
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager im = V2TIMManager.getInstance();
        boolean removed = im.conversationsOf(im.loginUser).values().removeIf(c -> c.getConversationID().equals(conversationID));
        if (removed) {
            V2TIMManager.post(callback::onSuccess);
        } else {
            V2TIMManager.post(() -> callback.onError(6017, "no such conversation"));
        }
    }

    /** Tells the listener of a conversation that is new to this account, or changed. */
    void announce(V2TIMConversation conversation) {
        if (conversation == null) {
            return;
        }
        List<V2TIMConversation> list = Collections.singletonList(conversation);
        boolean isNew = !conversation.announced;
        conversation.announced = true;
        V2TIMManager.post(() -> {
            if (isNew) {
                listener.onNewConversation(list);
            } else {
                listener.onConversationChanged(list);
            }
        });
    }
}
