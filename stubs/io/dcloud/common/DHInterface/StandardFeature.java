// Stand-in for the web runtime's plug-in base class (io.dcloud).
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.content.Intent;

import io.dcloud.application.DCloudApplication;

public class StandardFeature {

    public Context getDPluginContext() {
        return DCloudApplication.getInstance();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
