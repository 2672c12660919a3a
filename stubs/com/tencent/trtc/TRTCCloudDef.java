// Stand-in for the real-time audio/video engine (com.tencent.trtc: a device and a server): an in-process room
// registry; no media is captured or played here.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTCRoleAnchor = 20;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public int roomId;
        public String userSig;
        public int role;
    }
}
