/*
 * Runs the caller's side of a one-to-one voice call and follows the same flow as the video call.
 * After the permissions are granted, initVoice joins a room with a random ID and starts the
 * microphone. applyVoiceService sends the peer a "#"-separated voice request with that room ID and
 * the caller's name and avatar, then starts a 30-second answer timer. When the peer's audio
 * becomes available, the call counts as connected: the timer is cancelled, the speaker toggle
 * appears, and a chronometer starts counting. Hanging up, a timeout, or the peer's stop message
 * ends the activity, and onDestroy leaves the room and stops the chronometer.
 */
package com.mitatix.benben;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.liteav.model.ITRTCAVCall;
import com.tencent.liteav.model.TRTCAVCallImpl;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import io.reactivex.functions.Consumer;

import java.util.Random;

public class SendVoiceActivity extends AppCompatActivity
{
    TRTCCloud mTRTCCloud;

    RxPermissions permissions;

    TextView tvRefuse,tvNickName,tvMute,tvStatus;

    ImageView ivAvatar,ivMute;

    LinearLayout llMute;

    Chronometer tvTime;

    private CountDownTimer countDownTimer;
    private V2TIMSimpleMsgListener msgListener;
    /**
     * The call component whose setHandsFree is driven by the speaker toggle. It is obtained in
     * onCreate before any click can reach it.
     */
    private ITRTCAVCall mITRTCAVCall;

    /**
     * Assigned by initVoice and carried in both the request message and the stop message. It stays
     * 0 if the permissions were refused.
     */
    private int roomId = 0;

    /**
     * Starts true, and its current value is passed to setHandsFree and setMotionMute. Each tap of
     * llMute flips it.
     */
    private boolean isMute = true;
    //是否连接成功
    private boolean isSuccess = false;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_voice);
        initView();
        initMsgListener();
        permissions = new RxPermissions(this);
        mITRTCAVCall = TRTCAVCallImpl.sharedInstance(this);
        // RxPermissions emits true only when all four permissions are granted. Otherwise nothing
        // is joined or sent.
        permissions.request(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>(){
                    @Override
                    public void accept(Boolean granted) throws Exception
                    {
                        if(granted)
                        {
                            // initVoice must run first: it sets roomId for the request, and its
                            // listener cancels the timer that applyVoiceService creates.
                            initVoice();
                            applyVoiceService();
                        }
                    }
                });
    }

    private void initView()
    {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvNickName = findViewById(R.id.tv_nick_name);
        tvRefuse = findViewById(R.id.tv_refuse);
        tvStatus = findViewById(R.id.tv_status);
        tvTime = findViewById(R.id.time);
        llMute = findViewById(R.id.ll_mute);
        ivMute = findViewById(R.id.iv_mute);
        tvMute = findViewById(R.id.tv_mute);

        findViewById(R.id.ll_refuse).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                closeVoice();
            }
        });

        tvNickName.setText(getNickname());
        Glide.with(this).load(getAvatar()).into(ivAvatar);

        llMute.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The first tap turns the flag from true to false and calls setHandsFree(false).
                // The next tap turns it back to true. The label text alternates on each tap.
                if(isMute)
                {
                    isMute = false;
                    tvMute.setText("听筒");
                }
                else
                {
                    isMute = true;
                    tvMute.setText("扩音");
                }
                mITRTCAVCall.setHandsFree(isMute);
            }
        });
    }

    private void initMsgListener()
    {
        msgListener = new V2TIMSimpleMsgListener()
        {
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData)
            {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                // Only the first "#"-separated field, the message type, is examined. For example,
                // "T#42#" gives ["T", "42"].
                String[] serviceStr = new String(customData).split("#");
                String type = serviceStr[0];
                // Finishes only when the message is a stop message sent by the peer being called.
                if(MsgType.MSG_TYPE_STOP_SERVICE.equals(type) && getPeerUserId().equals(sender.getUserID()))
                {
                    finish();
                }

                // Marks the sender's C2C conversation as read for every custom message, whether or
                // not it ended the call.
                V2TIMManager.getMessageManager().markC2CMessageAsRead(sender.getUserID(), new V2TIMCallback()
                {
                    @Override
                    public void onSuccess()
                    {
                        Log.i("calltrace","设置消息已读成功");
                    }

                    @Override
                    public void onError(int code, String desc)
                    {
                    }
                });
            }

            @Override
            public void onRecvC2CTextMessage(String msgID, V2TIMUserInfo sender, String text)
            {
                super.onRecvC2CTextMessage(msgID, sender, text);
                Log.i("calltrace","onRecvC2CTextMessage");
            }
        };
        V2TIMManager.getInstance().addSimpleMsgListener(msgListener);
    }

    private void closeVoice()
    {
        // Notifies the peer before finishing. The send is asynchronous and is not awaited.
        closeVoiceMsg();
        finish();
    }

    private void initVoice()
    {
        mTRTCCloud = TRTCCloud.sharedInstance(getApplicationContext());

        mTRTCCloud.setListener(new TRTCCloudListener()
        {
            @Override
            public void onError(int errCode, String errMsg, Bundle extraInfo)
            {
                super.onError(errCode, errMsg, extraInfo);
                Log.i("calltrace","发起视频通话失败："+errMsg);
            }

            @Override
            public void onUserAudioAvailable(String userId, boolean available)
            {
                super.onUserAudioAvailable(userId, available);
                // An event reporting that audio is unavailable is ignored. Each later event with
                // audio available runs the connect steps again and resets the chronometer base.
                if(!available)
                {
                    return;
                }
                isSuccess = true;
                // Prevents the 30-second timer from closing a connected call.
                countDownTimer.cancel();
                llMute.setVisibility(View.VISIBLE);
                tvStatus.setText("正在通话中");
                tvRefuse.setText("挂断");
                mTRTCCloud.startLocalAudio();
                // Setting the base to now makes the chronometer count from zero.
                tvTime.setBase(SystemClock.elapsedRealtime());//计时器清零
                // Because the base was set just before, the difference is about 0 ms, so hour is
                // 0. The format becomes "00:%s", and the chronometer fills %s with its elapsed
                // minutes and seconds.
                int hour = (int) ((SystemClock.elapsedRealtime() - tvTime.getBase()) / 1000 / 60);
                tvTime.setFormat("0" + hour + ":%s");
                tvTime.start();
            }
        });
        // A random room ID for this call, which the peer learns from the request message.
        roomId = getRoomId();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = getSdkAppId();
        params.userId = getMyUserId();
        params.roomId = roomId;
        params.userSig = getUserSig();
        // The anchor role allows this user to publish audio as well as receive it.
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        mTRTCCloud.enterRoom(params, 1);
        mTRTCCloud.enterRoom(params, 0);

        mTRTCCloud.startLocalAudio();

        // Applies the initial flag value, which is true, before any toggle.
        mTRTCCloud.setMotionMute(isMute);
    }


    /**
     * Stores the arguments under the intent keys that the private getters read. userId is the
     * peer, and myUserId is the caller.
     */
    public static void start(Context context,int sdkAppId,String userId,String myUserId,String userSig,String nickname,String avatar,String ownNickname,String ownAvatar)
    {
        Intent intent = new Intent(context, SendVoiceActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("sdkAppId",sdkAppId);
        intent.putExtra("userSig",userSig);
        intent.putExtra("myUserId",myUserId);
        intent.putExtra("nickname",nickname);
        intent.putExtra("avatar",avatar);
        intent.putExtra("ownNickname",ownNickname);
        intent.putExtra("ownAvatar",ownAvatar);
        context.startActivity(intent);
    }

    /**
     * 自己昵称
     */
    private String getOwnNickname()
    {
        return getIntent().getStringExtra("ownNickname");
    }

    /**
     * 自己头像
     */
    private String getOwnAvatar()
    {
        return getIntent().getStringExtra("ownAvatar");
    }

    /**
     * 对方昵称
     */
    private String getNickname()
    {
        return getIntent().getStringExtra("nickname");
    }

    /**
     * 对方头像
     */
    private String getAvatar()
    {
        return getIntent().getStringExtra("avatar");
    }


    /**
     *  自己UserId
     */
    private String getMyUserId()
    {
        return getIntent().getStringExtra("myUserId");
    }
    /**
     * 签名
     */
    private String getUserSig()
    {
        return getIntent().getStringExtra("userSig");
    }
    /**
     * 视频AppId
     */
    private int getSdkAppId()
    {
        // Falls back to 0 when no sdkAppId extra was passed.
        return getIntent().getIntExtra("sdkAppId",0);
    }
    /**
     * 对方UserId
     */
    private String getPeerUserId()
    {
        return getIntent().getStringExtra("userId");
    }

    private int getRoomId()
    {
        Random r = new Random();
        // A new Random each call returns a value from 0 to 2147483646.
        return r.nextInt(Integer.MAX_VALUE);
    }
    private void applyVoiceService()
    {
        // For example, room 42 with name "Ann" and avatar "a.png" gives "T#42##Ann#a.png". The
        // double "#" leaves an empty third field after splitting.
        String requestMsg = MsgType.MSG_TYPE_VOICE_SERVICE + "#" + roomId + "##" + getOwnNickname() + "#" + getOwnAvatar();
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(requestMsg.getBytes());
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, getPeerUserId(), null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, true, null, new V2TIMSendCallback<V2TIMMessage>()
        {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage)
            {
            }

            @Override
            public void onError(int code, String desc)
            {
            }

            @Override
            public void onProgress(int progress)
            {

            }
        });

        // A single 30-second interval, so onFinish runs once at the deadline.
        countDownTimer = new CountDownTimer(30000L, 30000L)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                // When audio has connected, or the activity has been destroyed, isSuccess is true
                // and the timeout does nothing.
                if(!isSuccess)
                {
                    Toast.makeText(SendVoiceActivity.this,"律师无应答",Toast.LENGTH_SHORT).show();
                    closeVoice();
                }
            }
        };
        countDownTimer.start();
    }

    private void closeVoiceMsg()
    {
        // For room 42 this yields "T#42#". The receiving listener reads only the type field.
        String stopMsg = MsgType.MSG_TYPE_STOP_SERVICE + "#" + roomId + "#";
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(stopMsg.getBytes());
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, getPeerUserId(), null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, true, null, new V2TIMSendCallback<V2TIMMessage>()
        {
            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage)
            {
            }

            @Override
            public void onError(int code, String desc)
            {
            }

            @Override
            public void onProgress(int progress)
            {

            }
        });
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detaching the listener stops incoming stop messages from calling finish after
        // destruction.
        V2TIMManager.getInstance().removeSimpleMsgListener(msgListener);
        if (mTRTCCloud != null)
        {
            // Cleared before exitRoom so later room callbacks cannot touch the released views or
            // timer.
            mTRTCCloud.setListener(null);
            mTRTCCloud.exitRoom();
        }

        if (tvTime != null)
        {
            // Stops the chronometer's updates before the reference is dropped.
            tvTime.stop();
            tvTime = null;
        }

        // Marks the call as settled so a timer callback that is already pending will not close it
        // again.
        isSuccess = true;
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

}
