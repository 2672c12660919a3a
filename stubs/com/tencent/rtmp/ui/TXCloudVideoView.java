// Stand-in for the real-time audio/video engine (com.tencent.trtc: a device and a server): an in-process room
// registry; no media is captured or played here.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Renders nothing here, unlike the real video view.
 */
public class TXCloudVideoView extends FrameLayout {

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
