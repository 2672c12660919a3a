/*
 * Drives video and voice calls end to end. The user logs in and the plug-in opens a call screen.
 * The lawyer is played by logging the shared IM manager in as the lawyer and entering the
 * request's TRTC room. Steps acted as the lawyer are followed by logging the user back in, which
 * idles the looper so the call screen sees the result.
 */
package com.mitatix.benben;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CallTest extends PluginTestBase {

    /**
     * Uses the same keys as UserInfoBean, with lawyer_head_img empty; the tests check that the
     * user's nickName and avatar reach the lawyer inside the request.
     */
    private static final String CALL = "{\"appid\":1400000001,\"userID\":\"" + USER + "\",\"userSig\":\"sig\",\"lawyer_userID\":\""
            + LAWYER + "\",\"lawyer_user_nickname\":\"Lawyer Li\",\"lawyer_head_img\":\"\",\"nickName\":\"Zhang\",\"avatar\":\"http://a/z.png\"}";

    /**
     * Calls startVideoService for SendVideoActivity and startVoiceService for any other type, then
     * builds the screen from the plug-in's intent and idles so its setup work runs.
     */
    private <T extends Activity> T startCall(Class<T> type) {
        loginUser("sig");
        if (type == SendVideoActivity.class) {
            plugin.startVideoService(activity, CALL);
        } else {
            plugin.startVoiceService(activity, CALL);
        }
        T call = launchStarted(type);
        idle();
        return call;
    }

    /** The lawyer reads the request and enters its room; the user's audio callback waits for the next idle. */
    private String[] lawyerEntersTheRoom() {
        // The first custom payload the lawyer receives is the call request, split on '#'. Field 0
        // is the message type and field 1 the room id, which must parse as an int. Fields 3 and 4
        // carry the user's nickName and avatar.
        String[] request = loginAsLawyer().get(0).split("#");
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userId = LAWYER;
        params.roomId = Integer.parseInt(request[1]);
        TRTCCloud.sharedInstance(app).enterRoom(params, 0);
        return request;
    }

    /** The lawyer enters the request's room and the user's account is back on this device. */
    private String[] lawyerAnswers() {
        String[] request = lawyerEntersTheRoom();
        loginAs(USER);
        return request;
    }

    private String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void videoCallConnectsWhenTheLawyerJoinsAndHangsUp() {
        SendVideoActivity call = startCall(SendVideoActivity.class);
        assertEquals("Lawyer Li", text(call, R.id.tv_nick_name));
        assertEquals(View.GONE, call.findViewById(R.id.video_view_own).getVisibility());

        String[] request = lawyerAnswers();
        assertEquals(MsgType.MSG_TYPE_VIDEO_SERVICE, request[0]);
        assertEquals("", request[2]);
        assertEquals("Zhang", request[3]);
        assertEquals("http://a/z.png", request[4]);
        // Answering makes the user's own video view visible, hides the peer's info block and
        // relabels the refuse button.
        assertEquals(View.VISIBLE, call.findViewById(R.id.video_view_own).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.ll_user_info).getVisibility());
        assertEquals("挂断", text(call, R.id.tv_refuse));

        call.findViewById(R.id.ll_refuse).performClick();
        assertTrue(call.isFinishing());
        // Hanging up sends the lawyer type#room# with an empty last field, expected as the first
        // payload of this new lawyer login.
        assertEquals(MsgType.MSG_TYPE_STOP_SERVICE + "#" + request[1] + "#", loginAsLawyer().get(0));
    }

    @Test
    public void theLawyersStopEndsTheCall() {
        SendVideoActivity call = startCall(SendVideoActivity.class);
        // A stop payload from the lawyer, delivered once the user logs back in, finishes the call
        // screen.
        sendCustom(LAWYER, USER, MsgType.MSG_TYPE_STOP_SERVICE + "#1#sig");
        loginAs(USER);
        assertTrue(call.isFinishing());
    }

    @Test
    public void aClosedCallScreenLeavesLaterAudioAndMessagesAlone() throws Exception {
        loginUser("sig");
        plugin.startVoiceService(activity, CALL);
        // Built through a controller rather than launchStarted so the test can drive pause, stop
        // and destroy itself.
        ActivityController<SendVoiceActivity> screen = Robolectric.buildActivity(SendVoiceActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        idle();
        lawyerEntersTheRoom();
        // The user hangs up before the lawyer's audio arrives; then the lawyer writes.
        screen.get().findViewById(R.id.ll_refuse).performClick();
        screen.pause().stop().destroy();
        sendCustom(LAWYER, USER, "benben_fawuzhushou_other");
        loginAs(USER);
        plugin.conversionInfo(webview, new JSONArray("[\"list\"]"));
        idle();
        // After the screen is gone, the lawyer's later custom message still counts as one unread
        // message in the user's conversation list.
        assertTrue(lastCallback().contains("\"nuReadMsgNum\":1"));
    }

    @Test
    public void anUnansweredCallStopsAfter30Seconds() {
        SendVideoActivity call = startCall(SendVideoActivity.class);
        // The paused main looper advances only through idleFor. 29 seconds leave the call open,
        // and the 30th second brings the timeout toast and the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("律师无应答", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isFinishing());
        List<String> received = loginAsLawyer();
        // The lawyer logs in for the first time here, so the request is expected at index 0 and
        // the stop at index 1.
        assertTrue(received.get(1).startsWith(MsgType.MSG_TYPE_STOP_SERVICE + "#"));
    }

    @Test
    public void voiceCallConnectsWithTimerAndSwitchesTheLoudspeaker() {
        SendVoiceActivity call = startCall(SendVoiceActivity.class);
        assertEquals(View.GONE, call.findViewById(R.id.ll_mute).getVisibility());

        assertEquals(MsgType.MSG_TYPE_VOICE_SERVICE, lawyerAnswers()[0]);
        assertEquals("正在通话中", text(call, R.id.tv_status));
        // The window manager shows the window on a device; the timer ticks only while it shows.
        call.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 2500 ms of visible window time shows two whole seconds in hh:mm:ss form.
        assertEquals("00:00:02", text(call, R.id.time));
        assertEquals(View.VISIBLE, call.findViewById(R.id.ll_mute).getVisibility());

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // The loudspeaker is on once connected. The first tap switches the label to the earpiece
        // text and turns the speakerphone off, and the second tap restores both.
        call.findViewById(R.id.ll_mute).performClick();
        assertEquals("听筒", text(call, R.id.tv_mute));
        assertFalse(audio.isSpeakerphoneOn());
        call.findViewById(R.id.ll_mute).performClick();
        assertEquals("扩音", text(call, R.id.tv_mute));
        assertTrue(audio.isSpeakerphoneOn());
    }
}
