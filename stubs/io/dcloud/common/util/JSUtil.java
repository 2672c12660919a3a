// Stand-in for the web runtime's callback helper (io.dcloud): with no page here, it logs (tag JSUtil)
// what the page would receive: callback id, status, keep flag, then the message.
package io.dcloud.common.util;

import android.util.Log;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

public class JSUtil {

    public static final int OK = 1;
    public static final int ERROR = 3;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keep) {
        Log.i("JSUtil", callbackId + " " + status + " " + keep + " " + message);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keep) {
        execCallback(webview, callbackId, message.toString(), status, keep);
    }
}
