// Stand-in for the web runtime's Application (io.dcloud), which hosts the plug-in and is not served.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {

    private static DCloudApplication instance;

    public DCloudApplication() {
        instance = this;
    }

    public static DCloudApplication getInstance() {
        return instance;
    }
}
