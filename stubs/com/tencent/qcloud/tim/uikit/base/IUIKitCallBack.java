// Stand-in for the IM UI kit (com.tencent.qcloud.tim.uikit, not served), built on the IM stand-in.
package com.tencent.qcloud.tim.uikit.base;

public interface IUIKitCallBack {

    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
