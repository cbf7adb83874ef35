/*
 * Builds the notice's view tree in code: a dark translucent panel centred on screen holding a
 * title, the notice text and a row with cancel and confirm buttons. Every size derives from the
 * panel, whose width is the value of Util.getWidth(context, 0.6) and whose height is that width
 * divided by 1.6, so the content scales with the device. The panel, notice text and both buttons
 * get Res ids so UserProtocolNoticeActivity can find them. _init must set the panel's layout
 * params and both text sizes before getBodyLayout runs, because that method reads them.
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

public class UserProtocolNoticeLayout extends RelativeLayout {

    private float textSizeL;//最大标题字
    private float textSizeM;//中等字

    /**
     * Builds a vertical column centred in the panel, sizing children from bgLayout's layout
     * params, which must already be set. With a 1000 x 625 px panel: notice text 800 px wide, gaps
     * 62 px, buttons 300 x 100 px, 150 px apart.
     */
    private LinearLayout getBodyLayout(Context context, RelativeLayout bgLayout) {
        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bodyLayout.setLayoutParams(layoutParams);
        {
            TextView title = new TextView(context);
            title.setText(Res.string.HG_USER_PROTOCOL_TITLE);
            title.setTextColor(Color.parseColor("#FFFFFF"));
            title.setTextSize(textSizeL);
            title.setGravity(Gravity.CENTER);
            bodyLayout.addView(title);
        }

        // A transparent divider shown between children acts as vertical spacing of 10% of the
        // panel height.
        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(0x00000000);
        dividerDrawable.setSize(0, (int) (bgLayout.getLayoutParams().height * 0.1));
        bodyLayout.setDividerDrawable(dividerDrawable);
        bodyLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        {
            RelativeLayout titleLayout = new RelativeLayout(context);
            titleLayout.setLayoutParams(new RelativeLayout.LayoutParams((int) (bgLayout.getLayoutParams().width * 0.8),
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            {
                TextView noticeText = new TextView(context);
                noticeText.setText(Res.string.HG_USER_PROTOCOL_NOTICE);
                // The fixed width of 80% of the panel is what autoSplitText later measures its
                // lines against, once laid out.
                noticeText.setLayoutParams(new RelativeLayout.LayoutParams((int) (bgLayout.getLayoutParams().width * 0.8),
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                noticeText.setTextColor(Color.parseColor("#FFFFFF"));
                noticeText.setTextSize(textSizeM);
                noticeText.setGravity(Gravity.START);
                // The activity finds this view by id to attach the clickable spans.
                noticeText.setId(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE);
                bodyLayout.addView(noticeText);
            }
        }
        {
            LinearLayout buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Transparent divider giving a horizontal gap of 15% of the panel width between the
            // two buttons.
            GradientDrawable buttonDividerDrawable = new GradientDrawable();
            buttonDividerDrawable.setColor(0x00000000);
            buttonDividerDrawable.setSize((int) (bgLayout.getLayoutParams().width * 0.15), 0);
            buttonLayout.setDividerDrawable(buttonDividerDrawable);
            buttonLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

            RelativeLayout cancel = new RelativeLayout(context);
            cancel.setId(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL);
            cancel.setLayoutParams(new RelativeLayout.LayoutParams((int) (bgLayout.getLayoutParams().width * 0.3),
                    (int) (bgLayout.getLayoutParams().height * 0.16)));
            cancel.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_CANCEL);
            {
                TextView cancelText = new TextView(context);
                RelativeLayout.LayoutParams cancelTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                cancelTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Labels are centred horizontally only; a top margin of 15% of the button height
                // sets their vertical position, 15 px for a 100 px button.
                cancelTextLayoutParams.setMargins(0, (int) (cancel.getLayoutParams().height * 0.15), 0, 0);
                cancelText.setLayoutParams(cancelTextLayoutParams);
                cancelText.setText(Res.string.HG_USER_PROTOCOL_CANCEL);
                cancelText.setTextSize(textSizeM);
                cancelText.setTextColor(Color.parseColor("#FFFFFF"));
                cancel.addView(cancelText);
            }
            buttonLayout.addView(cancel);

            RelativeLayout confirm = new RelativeLayout(context);
            confirm.setLayoutParams(new RelativeLayout.LayoutParams((int) (bgLayout.getLayoutParams().width * 0.3),
                    (int) (bgLayout.getLayoutParams().height * 0.16)));
            confirm.setId(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM);
            confirm.setBackgroundResource(Res.draw.HG_USER_PROTOCOL_CONFIRM);
            {
                TextView confirmText = new TextView(context);
                confirmText.setText(Res.string.HG_USER_PROTOCOL_CONFIRM);
                confirmText.setTextSize(textSizeM);
                confirmText.setTextColor(Color.parseColor("#FFFFFF"));
                RelativeLayout.LayoutParams confirmTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                confirmTextLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Same placement as the cancel label so both buttons read alike.
                confirmTextLayoutParams.setMargins(0, (int) (confirm.getLayoutParams().height * 0.15), 0, 0);
                confirmText.setLayoutParams(confirmTextLayoutParams);
                confirm.addView(confirmText);
            }
            buttonLayout.addView(confirm);
            bodyLayout.addView(buttonLayout);
        }
        return bodyLayout;
    }

    public UserProtocolNoticeLayout(Context context) {
        super(context);
        _init(context);
    }

    private void _init(Context context) {
        RelativeLayout bgLayout = new RelativeLayout(context);
        bgLayout.setId(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BG_LAYOUT);
        // If Util.getWidth returns 1000 px, the panel is 1000 x 625 px, centred in this layout.
        RelativeLayout.LayoutParams bgLayoutParams = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.6), (int) (Util.getWidth(context, 0.6) / 1.6));
        bgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bgLayout.setLayoutParams(bgLayoutParams);

        // Text sizes are 4.1% and 3.2% of the panel width in pixels, 41 and 32 px for a 1000 px
        // panel, converted by Util.px2sp because setTextSize takes sp.
        textSizeL = Util.px2sp(context, (float) (bgLayout.getLayoutParams().width * 0.041));
        textSizeM = Util.px2sp(context, (float) (bgLayout.getLayoutParams().width * 0.032));

        bgLayout.setBackgroundColor(Color.parseColor("#1b1b1b"));
        // mutate keeps the alpha change from reaching other users of the same drawable; 234 of 255
        // leaves the panel slightly see-through.
        bgLayout.getBackground().mutate().setAlpha(234);
        bgLayout.addView(getBodyLayout(context, bgLayout));
        addView(bgLayout);
    }
}
