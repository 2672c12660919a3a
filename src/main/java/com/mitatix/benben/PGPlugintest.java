/*
 * Bridges a page hosted by the DCloud runtime to native features: picking photos, logging in and
 * out of the IM SDK, opening chat and call screens, listing and deleting conversations, and
 * sending a busy check to a peer. Calls that answer the page take a callback ID from element 0 of
 * the JSON argument array and reply through JSUtil.execCallback. Static flags are shared by every
 * method: isExit gates toChat and the call starters, and userInfo, saved by loginIM, is what any
 * re-login uses. After a conversation fetch, firstBackData, isLogin and hasNewConversion decide
 * whether system notifications are also raised, and a successful delete re-arms them.
 */
package com.mitatix.benben;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.utils.DateTimeUtil;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state below is static, so every instance of the plugin reads and writes the same login
 * flags, user and callback ID.
 */
public class PGPlugintest extends StandardFeature {

    /**
     * Set only by loginIM and null until then; toChat and the two call starters pass it to login
     * when they find the session down.
     */
    private static UserInfoBean userInfo;

    /**
     * Overwritten on every PluginTestFunction call.
     */
    public static IWebview pWebview;
    /**
     * The picker callbacks read this field when they fire, not when the picker opens, so a newer
     * call's ID replaces that of a pick still open.
     */
    public static String callBackID;

    public static boolean isLogin = false;
    public static boolean firstBackData = true;
    public static boolean isChat = false;
    /**
     * True after a successful login or an onConnected event. False after a failed login, a
     * disconnect, a forced offline or a successful logout. Its initial value is false, so the
     * gated actions refuse until a login succeeds.
     */
    public static boolean isExit = false;
    /**
     * Starts true so the first conversation fetch raises notifications even if isLogin is false.
     */
    public static boolean hasNewConversion = true;

    /**
     * array[0] 为回调 ID，array[1] 为操作名（takePhoto / chooseImage），
     * chooseImage 时 array[2] 为可选图片数量。
     */
    public void PluginTestFunction(IWebview pWebview, JSONArray array) {
        this.pWebview = pWebview;
        this.callBackID = array.optString(0);
        String functionName = array.optString(1);
        if ("takePhoto".equals(functionName)) {
            PhotoSelectSingleUtile.selectPhoto(pWebview.getActivity(), new ArrayList<>(), new OnResultCallbackListener() {
                @Override
                public void onResult(List result) {
                    if (result != null) {
                        if (result.size() > 0) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("file", "file://" + PhotoSelectSingleUtile.selectPhotoShow(pWebview.getActivity(), (LocalMedia) result.get(0)));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSUtil.execCallback(pWebview, callBackID, json, JSUtil.OK, true);
                        }
                    }

                }

                @Override
                public void onCancel() {

                }
            });
        } else if ("chooseImage".equals(functionName)) {
            try {
                // A missing or empty count becomes "1". A non-numeric count makes Integer.parseInt
                // throw, and the outer catch swallows it, so no picker opens and no callback is
                // sent.
                String count = array.optString(2);
                count = TextUtils.isEmpty(count) ? "1" : count;
                PhotoSelectSingleUtile.selectMorePhoto(pWebview.getActivity(), Integer.parseInt(count), new ArrayList<>(), new OnResultCallbackListener() {
                    @Override
                    public void onResult(List result) {
                        if (result != null) {
                            if (result.size() > 0) {
                                JSONObject json = new JSONObject();
                                String files = "";
                                for (int i = 0; i < result.size(); i++) {
                                    if (i == 0) {
                                        files = "file://" + PhotoSelectSingleUtile.selectPhotoShow(pWebview.getActivity(), (LocalMedia) result.get(0));
                                    } else {
                                        files = files + ",file://" + PhotoSelectSingleUtile.selectPhotoShow(pWebview.getActivity(), (LocalMedia) result.get(i));
                                    }
                                }
                                try {
                                    json.put("file", files);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                JSUtil.execCallback(pWebview, callBackID, json, JSUtil.OK, true);
                            }
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The JSON is parsed by Gson into UserInfoBean, stored in userInfo, and used to log in. It
     * then registers a listener whose disconnect and forced-offline handlers log in again with the
     * same bean, so the session restores itself without the page.
     */
    public void loginIM(Activity activity, String json) {

        Log.i("IMLog", json);

        // A malformed JSON string makes Gson throw here, before userInfo or the listener are
        // touched.
        UserInfoBean userInfoBean = new Gson().fromJson(json, UserInfoBean.class);
        userInfo = userInfoBean;
        login(userInfoBean);

        TUIKit.addIMEventListener(new IMEventListener() {
            @Override
            public void onConnected() {
                Log.e("IMLog", "腾讯 IM 登录成功");
                // A connect event counts as logged in, just as a successful login callback does.
                isExit = true;
            }

            @Override
            public void onDisconnected(int code, String desc) {
                Log.e("IMLog", "登录失效");
                login(userInfoBean);
                isExit = false;
            }

            @Override
            public void onForceOffline() {
                isExit = false;
                login(userInfoBean);
            }
        });
    }

    /**
     * Logs in with the bean's user ID and signature; the callback updates only isExit and the log.
     */
    private void login(UserInfoBean userInfoBean) {
        // Before loginIM there is no user to log in.
        if (userInfoBean == null) {
            return;
        }
        // The outcome arrives in the callback, so isExit does not change during this call.
        TUIKit.login(userInfoBean.getUserID(), userInfoBean.getUserSig(), new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                Log.i("IMLog", "腾讯 IM 登录成功");
                isExit = true;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Log.i("IMLog", "腾讯 IM 登录失败，code ：" + errCode + " 错误原因：" + errMsg);
                isExit = false;
            }
        });
    }

    /**
     * Only a successful logout clears isExit. On error the flag keeps its value, so gated actions
     * still proceed. Both parameters are unused.
     */
    public void exitIM(Activity activity, String json) {
        Log.i("IMLog","exitIM");
        TUIKit.logout(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                isExit = false;
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
    }

    public void toChat(Activity activity, String json) {
        // When the session is down, this call shows a toast, starts a re-login and returns without
        // opening the chat, so the page must call again once isExit turns true.
        if (!isExit) {
            Toast.makeText(activity, "您已掉线，正在重新登录，请稍后再试...", Toast.LENGTH_SHORT).show();
            // userInfo is set only by loginIM; before loginIM, login does nothing.
            login(userInfo);
            return;
        }
        // The JSON must map to ChatInfo's userId and nickName, which become the chat screen's
        // peer.
        ChatInfo chatInfo = new Gson().fromJson(json, ChatInfo.class);
        ChatActivity.start(activity, chatInfo.getUserId(), chatInfo.getNickName());
    }

    /**
     * If element 0 is missing, the callback ID stays null and the fetch still runs.
     */
    public void conversionInfo(IWebview pWebView, JSONArray array) {
        String callBackID = null;
        try {
            callBackID = array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getAllConversationInfo(pWebView, callBackID);

    }

    /**
     * Element 0 is the callback ID and element 1 the conversation ID. The reply is "1" on success
     * and "0" on a missing or empty ID or an SDK error.
     */
    public void deleteConversion(final IWebview pWebView, JSONArray array) {
        String mCallBackID = null;
        String conversionId = null;
        try {
            mCallBackID = array.getString(0);
        } catch (JSONException e) {
            e.printStackTrace();
            // With no callback ID the failure is sent with a null ID, and the method carries on to
            // read element 1.
            JSUtil.execCallback(pWebView, null, "0", JSUtil.OK, false);
        }

        try {
            conversionId = array.getString(1);
        } catch (JSONException e) {
            e.printStackTrace();
            JSUtil.execCallback(pWebView, mCallBackID, "0", JSUtil.OK, false);
        }

        // A missing element 1 was already answered "0" in the catch above, so returning here
        // avoids a second reply.
        if (conversionId == null) {
            return;
        }

        if (conversionId.isEmpty()) {
            JSUtil.execCallback(pWebView, mCallBackID, "0", JSUtil.OK, false);
            return;
        }

        deleteBack(pWebView, mCallBackID, conversionId);

    }

    /**
     * Asks the SDK to delete the conversation and answers the page asynchronously from its
     * callback.
     */
    public void deleteBack(IWebview pWebView, String mCallBackID, String conversionId) {
        V2TIMManager.getConversationManager().deleteConversation(conversionId, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                // Re-arming both flags makes the next conversation fetch log and notify again, so
                // the list the page sees after a delete also refreshes the notifications.
                firstBackData = true;
                hasNewConversion = true;
                JSUtil.execCallback(pWebView, mCallBackID, "1", JSUtil.OK, false);
            }

            @Override
            public void onError(int i, String s) {
                JSUtil.execCallback(pWebView, mCallBackID, "0", JSUtil.OK, false);
            }
        });
    }

    public void getAllConversationInfo(IWebview pWebView, String callBackID) {
        // Fetches one page starting at offset 0 with up to 5000 entries; no further page is ever
        // requested.
        V2TIMManager.getConversationManager().getConversationList(0, 5000, new V2TIMValueCallback<V2TIMConversationResult>() {
            @Override
            public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
                List<V2TIMConversation> uniqueConversationList = new ArrayList<>();
                // The list is answered whatever getNextSeq() is; an empty list answers "[]".
                if (v2TIMConversationResult.getConversationList() != null) {
                    // 按会话 ID 去重，重复的会话以后出现的为准
                    for (int i = 0; i < v2TIMConversationResult.getConversationList().size(); i++) {
                        // Inner scan over the kept list: isSame and position record the last kept
                        // entry with the same conversation ID. Example: IDs [c1, c2, c1] give [c1,
                        // c2], with the second c1 replacing the first one in slot 0, so order
                        // follows first appearance.
                        boolean isSame = false;
                        int position = -1;
                        for (int j = 0; j < uniqueConversationList.size(); j++) {
                            if (uniqueConversationList.get(j).getConversationID().equals(v2TIMConversationResult.getConversationList().get(i).getConversationID())) {
                                isSame = true;
                                position = j;
                            }
                        }
                        if (isSame) {
                            uniqueConversationList.set(position, v2TIMConversationResult.getConversationList().get(i));
                        } else {
                            uniqueConversationList.add(v2TIMConversationResult.getConversationList().get(i));
                        }
                    }
                    // When the SDK returns a null list, neither branch replies, so the page's
                    // callback is never invoked.
                    backConversionInfo(pWebView, callBackID, uniqueConversationList);
                }

            }

            @Override
            public void onError(int i, String s) {
                Log.i("IMLog", "getAllConversationInfo onError : " + s);
                // On failure the page gets the SDK's error text with ERROR status instead of a
                // JSON list.
                JSUtil.execCallback(pWebView, callBackID, s, JSUtil.ERROR, false);
            }
        });
    }


    /**
     * Maps each conversation to a ConversionBean, sends the whole list to the page as a JSON
     * array, and may then raise notifications for it.
     */
    private void backConversionInfo(IWebview pWebView, String mCallBackID, List<V2TIMConversation> v2TIMConversations) {
        List<ConversionBean> beanList = new ArrayList<>();
        for (int i = 0; i < v2TIMConversations.size(); i++) {
            // A conversation with no message yet has nothing to show and is left out.
            if (v2TIMConversations.get(i).getLastMessage() == null) continue;
            ConversionBean conversionBean = new ConversionBean();
            conversionBean.setUserId(v2TIMConversations.get(i).getUserID());
            conversionBean.setAvatar(v2TIMConversations.get(i).getFaceUrl());
            conversionBean.setNickName(v2TIMConversations.get(i).getShowName());
            conversionBean.setNuReadMsgNum(v2TIMConversations.get(i).getUnreadCount());
            conversionBean.setMsgId(v2TIMConversations.get(i).getLastMessage().getMsgID());
            conversionBean.setSelf(v2TIMConversations.get(i).getLastMessage().isSelf());
            // Only text, image and sound last messages set lastMsg; any other element type leaves
            // it unset.
            if (v2TIMConversations.get(i).getLastMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT) {
                conversionBean.setLastMsg(v2TIMConversations.get(i).getLastMessage().getTextElem().getText());
            }
            if (v2TIMConversations.get(i).getLastMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                conversionBean.setLastMsg("[图片]");
            }
            if (v2TIMConversations.get(i).getLastMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                conversionBean.setLastMsg("[语音]");
            }
            // The SDK timestamp is in seconds and Date takes milliseconds, hence the factor of
            // 1000; getTimestamp returns a long, so the product does not overflow.
            conversionBean.setTime(DateTimeUtil.getTimeFormatText(new Date(v2TIMConversations.get(i).getLastMessage().getTimestamp() * 1000)));
            conversionBean.setConversionId(v2TIMConversations.get(i).getConversationID());
            beanList.add(conversionBean);
        }

        Gson gson = new Gson();
        // The reply always goes out first, so a failure while notifying below cannot stop the page
        // from getting the list.
        JSUtil.execCallback(pWebView, mCallBackID, gson.toJson(beanList), JSUtil.OK, false);
        // The JSON is logged and the peers' conversations are notified only on the first fetch
        // after login, or after a delete or a new or changed conversation has set
        // hasNewConversion; both flags are then cleared.
        if ((firstBackData && isLogin) || hasNewConversion) {
            Log.i("IMLog", gson.toJson(beanList));
            notification(beanList);
            firstBackData = false;
            hasNewConversion = false;
        }
    }

    /**
     * The same down-session guard as toChat. The JSON carries both sides of the call: the app ID,
     * the peer's user ID, nickname and avatar, and the caller's own user ID, signature, nickname
     * and avatar.
     */
    public void startVideoService(Activity activity, String json) {
        if (!isExit) {
            Toast.makeText(activity, "您已掉线，正在重新登录，请稍后再试...", Toast.LENGTH_SHORT).show();
            login(userInfo);
            return;
        }
        Log.i("IMLog", json);
        UserInfoBean bean = new Gson().fromJson(json, UserInfoBean.class);
        SendVideoActivity.start(activity, bean.getAppid(), bean.getLawyer_userID(), bean.getUserID(), bean.getUserSig(), bean.getLawyer_user_nickname(), bean.getLawyer_head_img(), bean.getNickName(), bean.getAvatar());
    }

    public void startVoiceService(Activity activity, String json) {
        if (!isExit) {
            Toast.makeText(activity, "您已掉线，正在重新登录，请稍后再试...", Toast.LENGTH_SHORT).show();
            login(userInfo);
            return;
        }
        Log.i("IMLog", json);
        UserInfoBean bean = new Gson().fromJson(json, UserInfoBean.class);
        SendVoiceActivity.start(activity, bean.getAppid(), bean.getLawyer_userID(), bean.getUserID(), bean.getUserSig(), bean.getLawyer_user_nickname(), bean.getLawyer_head_img(), bean.getNickName(), bean.getAvatar());
    }


    /**
     * Element 0 is the callback ID and element 1 the peer's user ID. This method never replies to
     * the page itself; it only stores the webview and callback ID in MyApplication's static fields
     * and sends the check.
     */
    public void checkOnline(IWebview pWebView, JSONArray array) {
        String mCallbackID = null;
        String userID = null;
        try {
            mCallbackID = array.getString(0);
            userID = array.getString(1);
        } catch (JSONException e) {
            e.printStackTrace();
            // If element 0 is present but element 1 is not, the callback ID is still stored and
            // the message goes to an empty receiver.
            userID = "";
        }

        MyApplication.pWebView = pWebView;
        MyApplication.mCallBackID = mCallbackID;

        // The payload is the bytes of MsgType.MSG_TYPE_CHECK_BE_BUSY in the platform default
        // charset.
        V2TIMMessage v2TIMMessage = V2TIMManager.getMessageManager().createCustomMessage(MsgType.MSG_TYPE_CHECK_BE_BUSY.getBytes());

        // A null group ID makes this a one-to-one message. The true argument sends it to online
        // users only, so an offline peer never gets it. The send callbacks only log.
        V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, null, V2TIMMessage.V2TIM_PRIORITY_DEFAULT, true, null, new V2TIMSendCallback<V2TIMMessage>() {
            @Override
            public void onProgress(int progress) {
                Log.e("TAG", "onProgress progress" + progress);
            }

            @Override
            public void onSuccess(V2TIMMessage v2TIMMessage) {
                Log.e("TAG", "onSuccess");
            }

            @Override
            public void onError(int code, String desc) {
                Log.e("TAG", "onError  desc=" + desc);
                Log.e("TAG", "onError  code=" + code);
            }
        });
    }


    /**
     * For each conversation whose last message came from the peer, this raises a system
     * notification that opens ChatActivity and also shows an in-app toast view.
     */
    private void notification(List<ConversionBean> beans) {
        for (ConversionBean bean : beans) {
            // A conversation whose last message is the user's own gets no notification.
            if (bean.isSelf()) continue;
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getDPluginContext());
            // The channel is created again for every entry; Android ignores creating an existing
            // channel with the same values. On Android 8 and above, the channel's low importance
            // governs the notification rather than the builder's priority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 唯一的通知通道的id.
                String notificationChannelId = "fawuLawyer";
                // Android 8.0 以上需要创建通知渠道
                NotificationManager notificationManager = (NotificationManager) getDPluginContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // 通知渠道的名称
                String notificationChannelName = "法务助手（律师端)";
                // 通知渠道的重要性
                int importance = NotificationManager.IMPORTANCE_LOW;

                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, importance);

                notificationManager.createNotificationChannel(notificationChannel);
            }
            // 点击通知打开聊天页面的意图.
            Intent notificationServiceIntent = new Intent(getDPluginContext(), ChatActivity.class);
            // ChatActivity receives the peer's user ID and nickname. The extra named nuReadMsgNum
            // holds the parsed message ID, not an unread count.
            notificationServiceIntent.putExtra("userId", bean.getUserId());
            notificationServiceIntent.putExtra("nickName", bean.getNickName());
            // getMsgId() must parse as an int here and in the uses below, or
            // NumberFormatException ends the loop at this entry.
            notificationServiceIntent.putExtra("nuReadMsgNum", Integer.parseInt(bean.getMsgId()));
            notificationServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // The request code is the notification id, so each conversation keeps its own intent.
            PendingIntent pendingNotificationServiceIntent = PendingIntent.getActivity(getDPluginContext(),
                    Integer.parseInt(bean.getMsgId()), notificationServiceIntent, 0);
            // 创建通知见构造者
            Notification notification = new NotificationCompat
                    .Builder(getDPluginContext(), "fawuLawyer")
                    .setContentTitle(bean.getNickName())
                    .setContentText(bean.getLastMsg())
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setLights(0xff00ff00, 1000, 2000).setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingNotificationServiceIntent)
                    .setAutoCancel(true)
                    .build();
            // The ID is the parsed message ID, so a later notify with the same ID replaces this
            // notification instead of adding one.
            notificationManagerCompat.notify(Integer.parseInt(bean.getMsgId()), notification);

            // A fresh view is inflated for each entry and handed to NotificationToast with the
            // same user ID, nickname, parsed message ID and last message.
            View layout = LayoutInflater.from(getDPluginContext()).inflate(R.layout.view_notification_toast, null);

            NotificationToast.show(bean.getUserId(),
                    bean.getNickName(),
                    Integer.parseInt(bean.getMsgId()),
                    bean.getLastMsg(), layout);
        }
    }


    /**
     * On Android 7.0 and above this asks the manager. The KitKat-to-6.x branch only reads the
     * app-ops service, UID and package name, so every version below 7.0 returns true.
     */
    public boolean areNotificationsEnabled(NotificationManager mNotificationManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return mNotificationManager.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) getDPluginContext().getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = getDPluginContext().getApplicationInfo();
            String pkg = getDPluginContext().getApplicationContext().getPackageName();
            int uid = appInfo.uid;
        }

        return true;
    }

    /**
     * Does nothing and sends no callback.
     */
    public void startUp(IWebview pWebView, JSONArray array) {
    }


}
