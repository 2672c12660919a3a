/*
 * Sets up the host side for every plug-in test: a fresh application and activity, a page whose
 * IWebview answers that activity, and a reset of the plug-in's static flags. Helpers log the one
 * shared IM manager in as either account, send text or custom messages as any sender, and read the
 * page's callbacks from the JSUtil log. Another helper starts the activity the plug-in requested.
 * The login and send helpers idle the main looper so queued work has run before a test asserts.
 */
package com.mitatix.benben;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;

import io.dcloud.common.DHInterface.IWebview;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part: MyApplication from the manifest, a page over an activity, the plug-in, and a
 * lawyer played through the IM stand-in's own API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginTestBase {

    static final String USER = "client1";
    static final String LAWYER = "lawyer1";

    /**
     * One no-op object serves as every login and send callback, so errors from those calls are not
     * reported.
     */
    static final Ignored IGNORED = new Ignored();

    Application app;
    Activity activity;
    IWebview webview;
    /**
     * JUnit makes a new test instance for each test, so each test gets its own plug-in object;
     * only its static state needs resetting.
     */
    PGPlugintest plugin = new PGPlugintest();

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        webview = () -> activity;
        // The plug-in's flags are static and outlive the Application of an earlier test.
        PGPlugintest.isExit = false;
        PGPlugintest.isChat = false;
        PGPlugintest.hasNewConversion = true;
        PGPlugintest.firstBackData = true;
        // userInfo is a private static field cleared by reflection; renaming it in PGPlugintest
        // breaks every test.
        Field userInfo = PGPlugintest.class.getDeclaredField("userInfo");
        userInfo.setAccessible(true);
        userInfo.set(null, null);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page has received, oldest first. */
    List<String> callbacks() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JSUtil")) {
            messages.add(item.msg);
        }
        return messages;
    }

    String lastCallback() {
        List<String> messages = callbacks();
        // Returns null when the page has had no callback yet.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    void loginUser(String userSig) {
        // The userSig goes into the JSON unescaped, so it must not contain a quote; an empty
        // string exercises the guard before login.
        plugin.loginIM(activity, "{\"userID\":\"" + USER + "\",\"userSig\":\"" + userSig + "\"}");
        idle();
    }

    void loginAs(String userID) {
        // Each account signs in with 'sig-' plus its id. The result goes to IGNORED, and the
        // looper idles so the login's callbacks run.
        V2TIMManager.getInstance().login(userID, "sig-" + userID, IGNORED);
        idle();
    }

    /** Logs in as the lawyer; the list gets the custom payloads that reach the lawyer. */
    List<String> loginAsLawyer() {
        List<String> received = new ArrayList<>();
        // The listener is added before the login so payloads delivered during it are caught. It
        // stays registered, so lists returned by earlier calls can keep receiving later payloads.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                received.add(new String(customData));
            }
        });
        loginAs(LAWYER);
        return received;
    }

    /** Sends from whoever is logged in now. */
    void send(String receiver, V2TIMMessage message) {
        // A one-to-one send: no group id, default priority, not online-only and no offline push
        // info, with the result ignored.
        V2TIMManager.getMessageManager().sendMessage(message, receiver, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, false, null, IGNORED);
        idle();
    }

    void sendText(String from, String receiver, String text) {
        // The sender stays logged in afterwards, so a test must log the receiver back in before
        // checking the receiver's side.
        loginAs(from);
        send(receiver, V2TIMManager.getMessageManager().createTextMessage(text));
    }

    void sendCustom(String from, String receiver, String payload) {
        loginAs(from);
        send(receiver, V2TIMManager.getMessageManager().createCustomMessage(payload.getBytes()));
    }

    /** Starts the activity the plug-in asked for, with its intent. */
    <T extends Activity> T launchStarted(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Fails the test when the plug-in started a different activity; with nothing started, the
        // null intent fails it too.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Implements both callback kinds that the IM calls need, with every method empty.
     */
    static class Ignored implements V2TIMCallback, V2TIMSendCallback<V2TIMMessage> {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onSuccess(V2TIMMessage message) {
        }

        @Override
        public void onError(int code, String desc) {
        }

        @Override
        public void onProgress(int progress) {
        }
    }
}
