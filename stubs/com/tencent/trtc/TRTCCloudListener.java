// Stand-in for the real-time audio/video engine (com.tencent.trtc: a device and a server): an in-process room
// registry; no media is captured or played here.
package com.tencent.trtc;

import android.os.Bundle;

public class TRTCCloudListener {

    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }
}
