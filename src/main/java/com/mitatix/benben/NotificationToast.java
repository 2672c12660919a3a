/*
 * Fills a caller-supplied toast layout with the sender's nickname and last message and shows it as
 * a short custom-view toast; the layout must contain TextViews with the ids tv_nick_name and
 * tv_msg.
 */
package com.mitatix.benben;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * In-app toast shown beside each new-message notification.
 */
public class NotificationToast {

    public static void show(String userId, String nickName, int msgId, String lastMsg, View layout) {
        ((TextView) layout.findViewById(R.id.tv_nick_name)).setText(nickName);
        ((TextView) layout.findViewById(R.id.tv_msg)).setText(lastMsg);
        Toast toast = new Toast(layout.getContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
