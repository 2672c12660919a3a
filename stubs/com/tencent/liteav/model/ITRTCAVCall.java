// Stand-in for the call helper (com.tencent.liteav, not served).
package com.tencent.liteav.model;

public interface ITRTCAVCall {

    void setHandsFree(boolean isHandsFree);
}
