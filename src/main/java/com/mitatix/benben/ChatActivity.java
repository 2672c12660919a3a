/*
 * Opens a one-to-one chat screen with the peer whose user ID and nickname arrive as intent extras,
 * using the UI kit's ChatLayout. onCreate marks a chat as open in PGPlugintest.isChat, tints the
 * system bars, then runs initView before setUI, because setUI styles the chatLayout that initView
 * looks up and binds. onDestroy clears the flag, which MyApplication reads to stop flagging
 * conversation changes while a chat is showing. start packs the two extras, and an optional
 * notification ID extra names a notification to cancel.
 */
package com.mitatix.benben;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.liteav.login.UserModel;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends AppCompatActivity {

    public static final String ACTION_CLICK = "action_click";

    /**
     * Stays null until initView assigns it, and setUI dereferences it.
     */
    ChatLayout chatLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        PGPlugintest.isChat = true;
        // Colouring the system bars needs API 21, so older devices keep the theme's bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.navigation_bar_color));

            // 状态栏和导航栏使用深色图标
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            // OR-ing keeps the visibility flags already set on the decor view. The light status
            // bar flag takes effect from API 23 and the light navigation bar flag from API 26, so
            // earlier releases in this branch ignore them.
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            getWindow().getDecorView().setSystemUiVisibility(flag);

        }

        initView();
        setUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PGPlugintest.isChat = false;
    }

    /**
     * The profile request is asynchronous, so the styling below runs without waiting for its
     * result.
     */
    private void setUI() {

        List<String> userIDs = new ArrayList<String>();
        userIDs.add(getPeerUserId());


        V2TIMManager.getInstance().getUsersInfo(userIDs, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {

            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // A null or empty result is treated as a failure and is only logged.
                if (v2TIMUserFullInfos == null || v2TIMUserFullInfos.size() == 0) {
                    Log.e("message", "onSuccess------getUserInfoByUserId failed, v2TIMUserFullInfos is empty");
                    return;
                }
                Log.e("message", "*************onSuccess");
                // Only one ID was requested, so the first entry is the peer's profile.
                V2TIMUserFullInfo v2TIMUserFullInfo = v2TIMUserFullInfos.get(0);
                UserModel userModel = new UserModel();
                userModel.userId = v2TIMUserFullInfo.getUserID();
                userModel.userName = v2TIMUserFullInfo.getNickName();
                userModel.userAvatar = v2TIMUserFullInfo.getFaceUrl();
            }

            @Override
            public void onError(int code, String des) {
                Log.e("message", "onError------" + des);
            }
        });
        TitleBarLayout titleBar = chatLayout.getTitleBar();
        titleBar.setBackgroundColor(Color.parseColor("#ffffff"));
        titleBar.getRightGroup().setVisibility(View.GONE);
        titleBar.getLeftIcon().setImageResource(R.mipmap.icon_chat_back);

        chatLayout.getMessageLayout().setLeftBubble(getResources().getDrawable(R.drawable.bg_bubble_left));
        chatLayout.getMessageLayout().setRightBubble(getResources().getDrawable(R.drawable.bg_bubble_right));
        chatLayout.getMessageLayout().setRightChatContentFontColor(Color.WHITE);
        // Colour ints are ARGB with a leading 0xff, so this text colour and the background below
        // are fully opaque.
        chatLayout.getMessageLayout().setLeftChatContentFontColor(0xff333333);
        chatLayout.getMessageLayout().setAvatarRadius(100);
        chatLayout.getMessageLayout().setBackground(new ColorDrawable(0xfff6f7f9));
    }

    private void initView() {
        chatLayout = findViewById(R.id.chat_layout);
        chatLayout.initDefault();
        ChatInfo chatInfo = new ChatInfo();
        chatInfo.setType(V2TIMConversation.V2TIM_C2C);
        chatInfo.setId(getPeerUserId());
        chatInfo.setChatName(getNickName());
        chatLayout.setChatInfo(chatInfo);

        // -1 is the default when the nuReadMsgNum extra is absent, which is always the case when
        // launched through start. In that case no notification is cancelled.
        if (getNuReadMsgNum() == -1) return;
        //取消对应的消息通知
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The extra's value is used directly as the notification ID, so it must match the ID the
        // notification was posted with.
        manager.cancel(getNuReadMsgNum());

    }

    /**
     * Stores userId and nickName under the same keys that getPeerUserId and getNickName read back.
     */
    public static void start(Context context, String userId, String nickName) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickName", nickName);
        context.startActivity(intent);
    }

    private String getPeerUserId() {
        return this.getIntent().getStringExtra("userId");
    }

    private String getNickName() {
        return this.getIntent().getStringExtra("nickName");
    }

    private int getNuReadMsgNum() {
        return this.getIntent().getIntExtra("nuReadMsgNum", -1);
    }
}
