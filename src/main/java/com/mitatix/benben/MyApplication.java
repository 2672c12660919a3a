/*
 * Sets up the IM UI kit and registers process-wide listeners once at application startup, before
 * any activity runs. A custom message equal to the busy or free string in MsgType becomes a "1" or
 * "0" result on the web callback held in the static pWebView and mCallBackID. Any new message
 * plays a prepared sound. Conversation changes set PGPlugintest.hasNewConversion unless a chat
 * screen has set isChat. The sound player is created last and is shared with the message listener
 * through the mediaPlayer field.
 */
package com.mitatix.benben;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener;
import com.tencent.imsdk.v2.V2TIMUserInfo;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig;
import com.tencent.qcloud.tim.uikit.config.GeneralConfig;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

import io.dcloud.application.DCloudApplication;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.JSUtil;

import java.io.IOException;
import java.util.List;

public class MyApplication extends DCloudApplication {

    private static final int TX_IM_SDK_APP_ID = 0;

    private MediaPlayer mediaPlayer;

    /**
     * These are static so the listeners registered at startup can reach whichever page last stored
     * them. Both must be assigned before a status message arrives for the result to have a target.
     */
    public static IWebview pWebView;
    public static String mCallBackID;


    @Override
    public void onCreate() {
        super.onCreate();

        // 这里配置腾讯im

        initTXIM();
        initMsgListener();
        initConversionListener();

        String processName = getAppProcessName(this);

        Log.i("appinit", "packageName : " + processName);

        // 0 selects the bundled new-message sound. If preparing fails this is null, and no sound
        // plays.
        mediaPlayer = initMediaPlayer(this, 0);


    }


    /**
     * Raises PGPlugintest.hasNewConversion for other code to poll. This class only ever sets the
     * flag and never clears it.
     */
    private void initConversionListener() {
        V2TIMManager.getConversationManager().setConversationListener(new V2TIMConversationListener() {
            @Override
            public void onNewConversation(List<V2TIMConversation> conversationList) {
                super.onNewConversation(conversationList);
                PGPlugintest.hasNewConversion = true;
            }

            @Override
            public void onConversationChanged(List<V2TIMConversation> conversationList) {
                super.onConversationChanged(conversationList);
                // Changes to existing conversations are ignored while a chat screen is open, but
                // new conversations above still set the flag.
                if (PGPlugintest.isChat) return;
                PGPlugintest.hasNewConversion = true;
            }
        });
    }

    //初始化声音
    public MediaPlayer initMediaPlayer(Context context, int resId) {
        // Returns a player that is already prepared, so onRecvNewMessage can start it directly.
        // Returns null if loading the sound fails.
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //播放正常结束的监听回调，将时间重新定位到开头
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinding after each playback lets the next start call play the sound from the
                // beginning instead of from its end.
                player.seekTo(0);
            }
        });

        //播放出错的监听回调，在这里释放资源即可。
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //报错之后就释放mMediaPlayer的资源
                player.release();
                // A released player cannot be reused, so the new-message sound stops here.
                mediaPlayer = null;
                return true;
            }
        });

        AssetFileDescriptor afd;
        // openRawResourceFd only works for raw resources stored uncompressed in the APK.
        if (resId == 0) {
            afd = context.getResources().openRawResourceFd(R.raw.music_new_message);
        } else {
            afd = context.getResources().openRawResourceFd(resId);
        }
        //设置声音文件
        try {
            // The offset and length are needed because the descriptor points into the whole APK
            // rather than a standalone file.
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());
            // Once setDataSource returns, the player keeps its own reference to the data, so the
            // asset descriptor can be closed here.
            afd.close();

            //设置当前声音大小，范围最大值是1.0
            player.setVolume(1, 1);
            //准备播放
            player.prepare();
            return player;
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("initSpecifiedSound", "what happened to init sound? you need to deal it .");
            // onCreate stores this null, and the new-message listener checks for null before
            // playing.
            return null;
        }
    }

    /**
     * 监听自定义消息,把忙碌/空闲状态回调给页面
     */
    private void initMsgListener() {
        // Payloads are decoded with the platform default charset and compared exactly against the
        // MsgType strings. Any other content is ignored.
        V2TIMManager.getInstance().addSimpleMsgListener(new V2TIMSimpleMsgListener() {
            @Override
            public void onRecvC2CCustomMessage(String msgID, V2TIMUserInfo sender, byte[] customData) {
                super.onRecvC2CCustomMessage(msgID, sender, customData);
                // receive custom message
                String content = new String(customData);
                if (MsgType.MSG_TYPE_STATUS_BE_BUSY.equals(content)) {
                    // Busy reports "1" and free below reports "0", both to the same stored
                    // callback ID.
                    JSUtil.execCallback(pWebView, mCallBackID, "1", JSUtil.OK, false);
                }
                if (MsgType.MSG_TYPE_STATUS_FREE.equals(content)) {
                    JSUtil.execCallback(pWebView, mCallBackID, "0", JSUtil.OK, false);
                }
            }
        });


        //监听新消息
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(final V2TIMMessage v2TIMMessage) {

                // Skipping start while the sound is already playing merges a burst of messages
                // into one sound. The null check covers a player that failed to prepare or was
                // released on error.
                if (mediaPlayer != null && !mediaPlayer.isPlaying())
                    mediaPlayer.start();

            }

            @Override
            public void onRecvMessageRevoked(String msgID) {
                super.onRecvMessageRevoked(msgID);
            }

            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
            }
        });
    }



    /**
     * Gives the kit default SDK, face and general configs, then initialises it with this
     * application and TX_IM_SDK_APP_ID.
     */
    private void initTXIM() {
        TUIKitConfigs configs = TUIKit.getConfigs();
        V2TIMSDKConfig v2TIMSDKConfig = new V2TIMSDKConfig();
        configs.setSdkConfig(v2TIMSDKConfig);

        CustomFaceConfig customFaceConfig = new CustomFaceConfig();
        configs.setCustomFaceConfig(customFaceConfig);

        GeneralConfig generalConfig = new GeneralConfig();
        configs.setGeneralConfig(generalConfig);

        TUIKit.init(this, TX_IM_SDK_APP_ID, configs);
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes.
     * Returns an empty string when no entry matches.
     */
    public static String getAppProcessName(Context context) {
        //当前应用pid
        int pid = android.os.Process.myPid();
        //任务管理类
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //遍历所有进程
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return "";
    }
}
