package com.mitatix.benben;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Robolectric has no decoder: it is told the new-message sound's length before MyApplication
 * prepares it.
 */
public class SoundInfoPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Every source reports 300 ms and no preparation delay, so prepare succeeds and playback
        // can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }
}
