/*
 * Builds a toast-style message view: white text on a black background drawable at alpha 200,
 * centred in this layout and sized to wrap the text. Only the two-argument constructor fills the
 * layout.
 */
package com.quadavio.platform.hguseragreement.commom.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hguseragreement.commom.utils.Util;

public class ToastLayoutView extends RelativeLayout {
    public ToastLayoutView(Context context) {
        super(context);
    }

    public ToastLayoutView(Context context,String message) {
        super(context);
        _init(context,message);
    }
    private void _init(Context context,String message){
        RelativeLayout s_RootView = new RelativeLayout(context);
        RelativeLayout.LayoutParams rootViewLp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        rootViewLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        s_RootView.setLayoutParams(rootViewLp);
        // The 10 is a fixed value, not scaled to the screen size.
        s_RootView.setBackground(Util.getButtonImg(10,"#000000"));
        s_RootView.getBackground().mutate().setAlpha(200);

        TextView s_Text = new TextView(context);
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The fixed 20-pixel margins act as padding, because the wrapping background includes the
        // text's margins when it measures.
        textLp.setMargins(20, 20, 20, 20);
        s_Text.setLayoutParams(textLp);
        s_Text.setText(message);
        s_Text.setTextColor(Color.parseColor("#FFFFFF"));
        // The result of sp2Pixel is applied in pixel units, so it is not scaled a second time.
        s_Text.setTextSize(TypedValue.COMPLEX_UNIT_PX,Util.sp2Pixel(context,16.0F));

        s_RootView.addView(s_Text);
        addView(s_RootView);
    }
}
