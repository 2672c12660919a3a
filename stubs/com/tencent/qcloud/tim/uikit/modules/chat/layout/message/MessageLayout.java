// Stand-in for the IM UI kit (com.tencent.qcloud.tim.uikit, not served), built on the IM stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * The message list: one row per message, the peer's on the left and own on the right, each with its side's
 * bubble and text colour. No avatars are shown here.
 */
public class MessageLayout extends ScrollView {

    private final LinearLayout rows;
    private Drawable leftBubble;
    private Drawable rightBubble;
    private int leftFontColor = 0xff000000;
    private int rightFontColor = 0xff000000;
    private int avatarRadius;

    public MessageLayout(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void addMessage(V2TIMMessage message) {
        TextView row = new TextView(getContext());
        row.setText(message.getTextElem().getText());
        row.setTag(message.isSelf());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = message.isSelf() ? Gravity.END : Gravity.START;
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin, margin, 0);
        rows.addView(row, params);
        style(row);
        post(() -> fullScroll(FOCUS_DOWN));
    }

    private void style(TextView row) {
        boolean self = (Boolean) row.getTag();
        Drawable bubble = self ? rightBubble : leftBubble;
        row.setBackground(bubble == null ? null : bubble.getConstantState().newDrawable());
        row.setTextColor(self ? rightFontColor : leftFontColor);
    }

    private void restyle() {
        for (int i = 0; i < rows.getChildCount(); i++) {
            style((TextView) rows.getChildAt(i));
        }
    }

    public void setLeftBubble(Drawable bubble) {
        leftBubble = bubble;
        restyle();
    }

    public void setRightBubble(Drawable bubble) {
        rightBubble = bubble;
        restyle();
    }

    public void setLeftChatContentFontColor(int color) {
        leftFontColor = color;
        restyle();
    }

    public void setRightChatContentFontColor(int color) {
        rightFontColor = color;
        restyle();
    }

    /**
     * The radius is only stored: no avatars are drawn here, so it changes nothing on screen,
     * unlike in the real kit's message list.
     */
    public void setAvatarRadius(int radius) {
        avatarRadius = radius;
    }
}
