// Stand-in for the IM SDK (com.tencent.imsdk.v2: native code and a cloud server, neither runs here); see V2TIMManager.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMConversationListener {

    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
