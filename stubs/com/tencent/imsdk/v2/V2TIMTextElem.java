// Stand-in for the IM SDK (com.tencent.imsdk.v2: native code and a cloud server, neither runs here); see V2TIMManager.
package com.tencent.imsdk.v2;

public class V2TIMTextElem {

    private final String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
