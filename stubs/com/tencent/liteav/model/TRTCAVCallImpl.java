// Stand-in for the call helper (com.tencent.liteav, not served). Hands-free switches the
// speakerphone; it keeps no state of its own, so each call site gets a new one.
package com.tencent.liteav.model;

import android.content.Context;
import android.media.AudioManager;

public class TRTCAVCallImpl implements ITRTCAVCall {

    private final AudioManager audioManager;

    private TRTCAVCallImpl(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static TRTCAVCallImpl sharedInstance(Context context) {
        return new TRTCAVCallImpl(context);
    }

    @Override
    public void setHandsFree(boolean isHandsFree) {
        audioManager.setSpeakerphoneOn(isHandsFree);
    }
}
