// Stand-in for the real-time audio/video engine (com.tencent.trtc: a device and a server): an in-process room
// registry; no media is captured or played here.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TRTCCloud {

    private static final String TAG = "TRTCCloud";
    private static TRTCCloud instance;

    /** The users in each room. */
    private final Map<Integer, Set<String>> rooms = new HashMap<>();
    private final List<TRTCCloudDef.TRTCParams> entered = new ArrayList<>();
    private TRTCCloudListener listener = new TRTCCloudListener();

    public static TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** A user who enters a room that already holds someone else is announced to the listener, if one is set. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        Set<String> room = rooms.computeIfAbsent(params.roomId, k -> new HashSet<>());
        if (!room.add(params.userId)) {
            return;
        }
        entered.add(params);
        Log.i(TAG, params.userId + " entered room " + params.roomId);
        if (room.size() > 1) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null) {
                    listener.onUserAudioAvailable(params.userId, true);
                }
            });
        }
    }

    public void exitRoom() {
        for (TRTCCloudDef.TRTCParams params : entered) {
            rooms.get(params.roomId).remove(params.userId);
        }
        entered.clear();
    }

    public void startLocalAudio() {
        Log.i(TAG, "startLocalAudio");
    }

    /**
     * Camera and view are ignored here; the real engine shows the local camera preview in the
     * view.
     */
    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        Log.i(TAG, "startLocalPreview frontCamera=" + frontCamera);
    }

    /**
     * Only logged here; the real engine plays this user's video into the view.
     */
    public void startRemoteView(String userId, TXCloudVideoView view) {
        Log.i(TAG, "startRemoteView " + userId);
    }

    public void setMotionMute(boolean mute) {
        Log.i(TAG, "setMotionMute " + mute);
    }
}
