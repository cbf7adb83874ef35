/*
 * Builds in code the view tree for UserProtocolConfirmExitDialog: a dark body centred on screen,
 * holding a message line above a row of two image-backed buttons. The body size comes from
 * fractions passed to Util.getWidth. Text size, gaps, button sizes and margins are fixed fractions
 * of the body's width and height, so the whole dialog scales together. Each button is a
 * RelativeLayout with a text child and carries the Res id that the dialog uses to attach its click
 * handler.
 */
package com.quadavio.userprotocolplugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;

/**
 * 确认退出布局
 */
public class UserProtocolConfirmExitLayout extends RelativeLayout {
    /**
     * Set in _init before getBodyLayout runs; getBodyLayout reads it for all three text views, so
     * this order must stay.
     */
    private float textSizeM;

    public UserProtocolConfirmExitLayout(final Context context) {
        super(context);
        _init(context);
    }

    private void _init(Context context) {
        RelativeLayout body = new RelativeLayout(context);
        // The width uses factor 0.58 and the height is the 0.6 result divided by 2.7 and
        // truncated; results of 580 and 600 give a 580 by 222 px body.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.58), (int) (Util.getWidth(context, 0.6) / 2.7));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        body.setLayoutParams(layoutParams);
        // Text is 3.2% of the body width, so 580 px gives 18.56 px, converted to sp because
        // TextView.setTextSize takes sp.
        float textSizePx = (float) (body.getLayoutParams().width * 0.032);
        textSizeM = Util.px2sp(context, textSizePx);
        body.setBackgroundColor(Color.parseColor("#1b1b1b"));
        // getBodyLayout sizes everything from body's layout params, so they must be set before
        // this call.
        body.addView(getBodyLayout(context, body));
        addView(body);
    }

    private LinearLayout getBodyLayout(Context context, RelativeLayout body) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        // An invisible divider used only as spacing: SHOW_DIVIDER_MIDDLE inserts a gap of 17% of
        // the body height between the message and the button row, for example 37 px for a 222 px
        // body.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setSize(0, (int) (body.getLayoutParams().height * 0.17));
        linearLayout.setDividerDrawable(gradientDrawable);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        //提示
        TextView msgView = new TextView(context);
        msgView.setText(Res.string.HG_USER_PROTOCOL_CONFIRM_EXIT_NOTICE);
        RelativeLayout.LayoutParams msgViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        msgView.setLayoutParams(msgViewLayoutParams);
        msgView.setTextColor(Color.parseColor("#FFFFFF"));
        msgView.setTextSize(textSizeM);
        msgView.setGravity(Gravity.CENTER);
        linearLayout.addView(msgView);

        //按钮
        GradientDrawable gradientDrawableLine = new GradientDrawable();
        gradientDrawableLine.setColor(Color.TRANSPARENT);
        // A horizontal spacer of 15% of the body width goes between the two buttons, for example
        // 87 px for a 580 px body.
        gradientDrawableLine.setSize((int) (body.getLayoutParams().width * 0.15), 0);
        LinearLayout linearLayoutLine = new LinearLayout(context);
        linearLayoutLine.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutLine.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        linearLayoutLine.setDividerDrawable(gradientDrawableLine);
        linearLayoutLine.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        //取消按钮
        RelativeLayout cancelButton = new RelativeLayout(context);
        // The dialog finds this button by this id and calls onCancelClick when it is tapped.
        cancelButton.setId(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL);
        // Each button is 32% of the body width by 26% of its height, for example 185 by 57 px for
        // a 580 by 222 px body.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams((int) (body.getLayoutParams().width * 0.32), (int) (body.getLayoutParams().height * 0.26));
        cancelButton.setLayoutParams(buttonParams);
        cancelButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_CANCEL);
        //取消按钮文字
        TextView cancelText = new TextView(context);
        RelativeLayout.LayoutParams cancelTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cancelTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Pushes the label down by 15% of the button height, for example 8 px on a 57 px button.
        cancelTextParams.setMargins(0, (int) (cancelButton.getLayoutParams().height * 0.15), 0, 0);
        cancelText.setLayoutParams(cancelTextParams);
        cancelText.setText(Res.string.HG_USER_PROTOCOL_EXIT);
        cancelText.setTextSize(textSizeM);
        cancelText.setTextColor(Color.parseColor("#FFFFFF"));
        cancelButton.addView(cancelText);
        linearLayoutLine.addView(cancelButton);

        //确认按钮
        RelativeLayout confirmButton = new RelativeLayout(context);
        confirmButton.setId(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM);
        // The same LayoutParams object as the cancel button is reused, so both buttons always
        // share one size and any change to buttonParams affects both.
        confirmButton.setLayoutParams(buttonParams);
        confirmButton.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_CONFIRM);
        //确认按钮文字
        TextView confirmText = new TextView(context);
        confirmText.setText(Res.string.HG_USER_PROTOCOL_REREAD);
        confirmText.setTextSize(textSizeM);
        confirmText.setTextColor(Color.parseColor("#FFFFFF"));
        //设置布局
        RelativeLayout.LayoutParams confirmTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        confirmTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Uses the cancel button's height, which equals this button's because both share
        // buttonParams.
        confirmTextParams.setMargins(0, (int) (cancelButton.getLayoutParams().height * 0.15), 0, 0);
        confirmText.setLayoutParams(confirmTextParams);
        confirmButton.addView(confirmText);
        linearLayoutLine.addView(confirmButton);
        linearLayout.addView(linearLayoutLine);
        return linearLayout;
    }
}
