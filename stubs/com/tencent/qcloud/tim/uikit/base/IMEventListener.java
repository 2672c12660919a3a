// Stand-in for the IM UI kit (com.tencent.qcloud.tim.uikit, not served), built on the IM stand-in.
package com.tencent.qcloud.tim.uikit.base;

public abstract class IMEventListener {

    public void onConnected() {
    }

    public void onDisconnected(int code, String desc) {
    }

    public void onForceOffline() {
    }
}
