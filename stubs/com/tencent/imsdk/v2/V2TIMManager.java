// Stand-in for the IM SDK (com.tencent.imsdk.v2), whose native code and cloud server can't run here: a small
// in-process IM. One server kept in memory holds every account's C2C conversations and messages; one account at a
// time is logged in on this device, and messages sent to another account reach it at its next login here.
// Callbacks run on the main thread. initSDK, as on a new app start, begins with an empty server.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class V2TIMManager {

    private static V2TIMManager instance = new V2TIMManager();

    final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    final List<V2TIMSimpleMsgListener> simpleMsgListeners = new ArrayList<>();
    /** Each account's conversations, by peer. */
    final Map<String, Map<String, V2TIMConversation>> conversations = new HashMap<>();
    /** Messages that have not yet reached their receiver, by receiver. */
    final Map<String, List<V2TIMMessage>> undelivered = new HashMap<>();
    String loginUser;
    long lastMsgID;

    public static V2TIMManager getInstance() {
        return instance;
    }

    public static V2TIMConversationManager getConversationManager() {
        return instance.conversationManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return instance.messageManager;
    }

    public void initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        // This replaces the singleton and drops every account and message, and managers fetched
        // before it go stale. The SDK keeps one instance.
        instance = new V2TIMManager();
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(userSig)) {
            post(() -> callback.onError(6017, "userID or userSig is empty"));
            return;
        }
        // Any non-empty userSig logs in here, where the SDK has its server check the signature.
        loginUser = userID;
        post(callback::onSuccess);
        deliver();
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        post(callback::onSuccess);
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        List<V2TIMUserFullInfo> infos = new ArrayList<>();
        for (String userID : userIDList) {
            infos.add(new V2TIMUserFullInfo(userID));
        }
        post(() -> callback.onSuccess(infos));
    }

    public void addSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.add(listener);
    }

    public void removeSimpleMsgListener(V2TIMSimpleMsgListener listener) {
        simpleMsgListeners.remove(listener);
    }

    Map<String, V2TIMConversation> conversationsOf(String userID) {
        return conversations.computeIfAbsent(userID, k -> new LinkedHashMap<>());
    }

    /** Hands the logged-in account the messages waiting for it, in order. */
    void deliver() {
        List<V2TIMMessage> messages = undelivered.remove(loginUser);
        for (V2TIMMessage message : messages == null ? Collections.<V2TIMMessage>emptyList() : messages) {
            post(() -> {
                V2TIMUserInfo sender = new V2TIMUserInfo(message.sender);
                for (V2TIMSimpleMsgListener listener : new ArrayList<>(simpleMsgListeners)) {
                    if (message.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                        listener.onRecvC2CCustomMessage(message.getMsgID(), sender, message.customData);
                    } else {
                        listener.onRecvC2CTextMessage(message.getMsgID(), sender, message.getTextElem().getText());
                    }
                }
                for (V2TIMAdvancedMsgListener listener : new ArrayList<>(messageManager.advancedMsgListeners)) {
                    listener.onRecvNewMessage(message);
                }
            });
            conversationManager.announce(conversationsOf(loginUser).get(message.sender));
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
