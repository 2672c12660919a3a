/*
 * Checks the plug-in's IM behavior as the page sees it: login and exit flags, the guard before
 * login, opening a chat and sending, the conversation list, deleting conversations, the lawyer
 * busy check and new-message notifications. Callbacks are read from the JSUtil log as the callback
 * id, then 1 false, then the payload. After sending as another account, tests log the user back in
 * before asserting.
 */
package com.mitatix.benben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class ImTest extends PluginTestBase {

    @Test
    public void appStartsImAndANewMessagePlaysTheSound() throws Exception {
        assertTrue(app instanceof MyApplication);
        loginUser("sig");
        sendText(LAWYER, USER, "hello");
        loginAs(USER);

        // Reads MyApplication's private mediaPlayer field by name, so renaming that field breaks
        // this test.
        Field field = MyApplication.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        assertTrue(((MediaPlayer) field.get(app)).isPlaying());
    }

    @Test
    public void loginSetsIsExitAndExitClearsIt() {
        loginUser("sig");
        // isExit is a static flag on PGPlugintest that loginIM with a signature sets; exitIM
        // clears it after an idle.
        assertTrue(PGPlugintest.isExit);

        plugin.exitIM(activity, "{}");
        idle();
        assertFalse(PGPlugintest.isExit);
    }

    @Test
    public void beforeLoginOrWithAnEmptyUserSigChatAndCallsToastAndOpenNothing() {
        plugin.toChat(activity, "{\"userId\":\"" + LAWYER + "\",\"nickName\":\"Li\"}");
        // Before any login the plug-in answers toChat with the expected toast text instead of
        // opening the chat.
        assertEquals("您已掉线，正在重新登录，请稍后再试...", ShadowToast.getTextOfLatestToast());
        loginUser("");
        // An empty userSig does not set isExit, so the later calls meet the same guard.
        assertFalse(PGPlugintest.isExit);

        plugin.toChat(activity, "{\"userId\":\"" + LAWYER + "\",\"nickName\":\"Li\"}");
        assertEquals("您已掉线，正在重新登录，请稍后再试...", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion sees a toast raised by startVideoService, not the one left
        // by toChat.
        ShadowToast.reset();
        plugin.startVideoService(activity, "{\"userID\":\"" + USER + "\",\"userSig\":\"\"}");
        assertEquals("您已掉线，正在重新登录，请稍后再试...", ShadowToast.getTextOfLatestToast());
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void toChatOpensTheConversationAndSends() throws Exception {
        loginUser("sig");
        sendText(LAWYER, USER, "hello");
        loginAs(USER);

        plugin.toChat(activity, "{\"userId\":\"" + LAWYER + "\",\"nickName\":\"Lawyer Li\"}");
        ChatActivity chat = launchStarted(ChatActivity.class);
        idle();
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertEquals("Lawyer Li", layout.getTitleBar().getMiddleTitle().getText().toString());
        // The message list's first child holds one TextView per message in arrival order; received
        // text is dark grey 0xff333333, and sent text is white.
        LinearLayout rows = (LinearLayout) layout.getMessageLayout().getChildAt(0);
        TextView received = (TextView) rows.getChildAt(0);
        assertEquals("hello", received.getText().toString());
        assertEquals(0xff333333, received.getCurrentTextColor());

        // Depends on the chat layout's child order: the input row is child 2, with the EditText at
        // index 0 and the send Button at index 1.
        LinearLayout inputRow = (LinearLayout) layout.getChildAt(2);
        ((EditText) inputRow.getChildAt(0)).setText("I need advice");
        ((Button) inputRow.getChildAt(1)).performClick();
        idle();
        TextView sent = (TextView) rows.getChildAt(1);
        assertEquals("I need advice", sent.getText().toString());
        assertEquals(0xffffffff, sent.getCurrentTextColor());
        loginAs(LAWYER);
        plugin.conversionInfo(webview, new JSONArray("[\"list\"]"));
        idle();
        // Once the lawyer logs in, the lawyer's conversation list shows the sent text as lastMsg.
        assertTrue(lastCallback().contains("\"lastMsg\":\"I need advice\""));
    }

    @Test
    public void conversationListAnswersEachConversationNewestFirst() throws Exception {
        loginUser("sig");
        plugin.conversionInfo(webview, new JSONArray("[\"list\"]"));
        idle();
        // With no conversations the payload is an empty JSON array.
        assertEquals("list 1 false []", lastCallback());

        sendText(LAWYER, USER, "hello");
        sendCustom("lawyer2", USER, "custom");
        sendText(USER, "lawyer3", "my own");
        plugin.conversionInfo(webview, new JSONArray("[\"list\"]"));
        idle();
        String answer = lastCallback();
        assertTrue(answer.startsWith("list 1 false "));
        JSONArray list = new JSONArray(answer.substring(answer.indexOf('[')));
        assertEquals(3, list.length());
        // The list runs newest first: the user's own text to lawyer3 is at index 0, lawyer2's
        // custom message at 1 and lawyer1's text at 2. conversionId is c2c_ plus the peer id, and
        // time is hh:mm.
        JSONObject own = list.getJSONObject(0);
        assertEquals("lawyer3", own.getString("userId"));
        assertEquals("lawyer3", own.getString("nickName"));
        assertEquals("c2c_lawyer3", own.getString("conversionId"));
        assertEquals("my own", own.getString("lastMsg"));
        assertTrue(own.getBoolean("isSelf"));
        assertEquals(0, own.getInt("nuReadMsgNum"));
        assertTrue(own.getString("time").matches("\\d\\d:\\d\\d"));
        JSONObject custom = list.getJSONObject(1);
        // A custom message leaves lastMsg out of the JSON but still counts as one unread message.
        assertFalse(custom.has("lastMsg"));
        assertFalse(custom.getBoolean("isSelf"));
        assertEquals(1, custom.getInt("nuReadMsgNum"));
        assertEquals("hello", list.getJSONObject(2).getString("lastMsg"));
        // msgId is a numeric string that grows with send order, so lawyer1's earlier text has the
        // smaller id.
        assertTrue(Integer.parseInt(list.getJSONObject(2).getString("msgId")) < Integer.parseInt(own.getString("msgId")));
    }

    @Test
    public void deleteConversionAnswersOneOrZero() throws Exception {
        loginUser("sig");
        sendText(LAWYER, USER, "hello");
        sendText("lawyer2", USER, "hi");
        loginAs(USER);

        plugin.deleteConversion(webview, new JSONArray("[\"del\",\"c2c_" + LAWYER + "\"]"));
        idle();
        // Deleting an existing conversation answers 1; it then drops out of the list while the
        // others stay.
        assertEquals("del 1 false 1", lastCallback());
        plugin.conversionInfo(webview, new JSONArray("[\"list\"]"));
        idle();
        assertFalse(lastCallback().contains("c2c_" + LAWYER));
        assertTrue(lastCallback().contains("c2c_lawyer2"));

        // An empty conversation id answers 0, and so does deleting a conversation already removed,
        // whatever the callback id.
        plugin.deleteConversion(webview, new JSONArray("[\"del\",\"\"]"));
        idle();
        assertEquals("del 1 false 0", lastCallback());
        plugin.deleteConversion(webview, new JSONArray("[\"missing\",\"c2c_" + LAWYER + "\"]"));
        idle();
        assertEquals("missing 1 false 0", lastCallback());
    }

    @Test
    public void checkOnlineAnswersTheLawyersBusyOrFree() throws Exception {
        loginUser("sig");
        plugin.checkOnline(webview, new JSONArray("[\"online\",\"" + LAWYER + "\"]"));
        idle();
        // checkOnline only sends MSG_TYPE_CHECK_BE_BUSY to the lawyer; the page's answer comes
        // from the lawyer's reply.
        assertEquals(Collections.singletonList(MsgType.MSG_TYPE_CHECK_BE_BUSY), loginAsLawyer());

        sendCustom(LAWYER, USER, MsgType.MSG_TYPE_STATUS_BE_BUSY);
        loginAs(USER);
        assertEquals("online 1 false 1", lastCallback());
        sendCustom(LAWYER, USER, MsgType.MSG_TYPE_STATUS_FREE);
        loginAs(USER);
        assertEquals("online 1 false 0", lastCallback());
        sendCustom(LAWYER, USER, "benben_fawuzhushou_other");
        loginAs(USER);
        // A reply that is neither busy nor free produces no callback, so only the two earlier
        // answers remain.
        assertEquals(2, callbacks().size());
    }

    @Test
    public void newMessagesPostANotificationPerPeerThatOpensItsChat() throws Exception {
        loginUser("sig");
        // Cleared first so the assertion below proves that the incoming messages set it.
        PGPlugintest.hasNewConversion = false;
        sendText(LAWYER, USER, "from lawyer1");
        sendText("lawyer2", USER, "from lawyer2");
        sendText(USER, "lawyer3", "my own");
        assertTrue(PGPlugintest.hasNewConversion);

        plugin.conversionInfo(webview, new JSONArray("[\"list\"]"));
        idle();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> posted = notifications.getAllNotifications();
        // The plug-in posts one notification per peer who wrote to the user, two here; the user's
        // own message to lawyer3 posts none.
        assertEquals(2, posted.size());
        Intent lawyer1Tap = null;
        for (Notification notification : posted) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            // Each notification's title is the peer id that its tap intent carries as userId.
            assertEquals(notification.extras.getString(Notification.EXTRA_TITLE), tap.getStringExtra("userId"));
            if (LAWYER.equals(tap.getStringExtra("userId"))) {
                lawyer1Tap = tap;
            }
        }
        assertEquals("from lawyer1", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg)).getText().toString());

        Robolectric.buildActivity(ChatActivity.class, lawyer1Tap).setup();
        // Opening lawyer1's chat from its tap intent removes one notification and leaves one.
        assertEquals(1, notifications.size());
        sendText(LAWYER, USER, "again");
        loginAs(USER);
        // A message arriving for the chat now open leaves hasNewConversion false.
        assertFalse(PGPlugintest.hasNewConversion);
    }
}
