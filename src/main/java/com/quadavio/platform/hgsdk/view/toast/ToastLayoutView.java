/*
 * Builds the toast's visuals: a full-size layout that centres a rounded grey box holding one
 * white, centred TextView with the message. All sizes are derived from SDKConst.mWidth, so that
 * value must be set before this view is constructed.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class ToastLayoutView extends RelativeLayout {

    /**
     * Produces an empty view; only the two-argument constructor builds content.
     */
    public ToastLayoutView(Context context) {
        super(context);
    }

    public ToastLayoutView(Context context, String msg) {
        super(context);
        RelativeLayout.LayoutParams layoutParamsRoot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsRoot.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(layoutParamsRoot);
        this.init(context, msg);
    }

    private void init(Context context, String msg) {

        RelativeLayout rlRootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlpRootView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlpRootView.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlRootView.setLayoutParams(rlpRootView);
        rlRootView.setBackground(ViewHelper.getRoundDrawable(10, HGResource.getColor(context, "color_FF575757")));

        TextView tvNotice = new TextView(context);
        tvNotice.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rlpNotice = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Messages longer than 30 characters get a fixed width of 51% of mWidth, so the text wraps
        // instead of widening; shorter ones wrap their content. With mWidth 1000 the width is 510
        // px.
        if (!TextUtils.isEmpty(msg) && msg.length() > 30) {
            rlpNotice = new RelativeLayout.LayoutParams((int) (SDKConst.mWidth * 0.51), LayoutParams.WRAP_CONTENT);
        }
        rlpNotice.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Side margins are mWidth × 0.41 × 0.05 and top and bottom margins mWidth × 0.41 × 0.03.
        // With mWidth 1000 that truncates to 20 px and 12 px, which pads the text inside the
        // rounded box.
        rlpNotice.setMargins((int) (SDKConst.mWidth * 0.41 * 0.05), (int) (SDKConst.mWidth * 0.41 * 0.03), (int) (SDKConst.mWidth * 0.41 * 0.05), (int) (SDKConst.mWidth * 0.41 * 0.03));
        tvNotice.setLayoutParams(rlpNotice);
        if (!TextUtils.isEmpty(msg)) {
            tvNotice.setText(msg);
        }
        tvNotice.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // The sp size is converted to pixels first and passed as raw px, so font scaling is
        // applied once, in Utils.sp2Pixel.
        tvNotice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16.0f));

        rlRootView.addView(tvNotice);

        this.addView(rlRootView);
    }

}
