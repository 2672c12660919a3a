// Stand-in for the web runtime's web view (io.dcloud): the page that calls the plug-in, over its activity.
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {

    Activity getActivity();
}
