/*
 * Builds in code the view tree that UserProtocolAgreementDialog uses: a centred vertical column
 * with a translucent white panel holding a WebView, and a dark close button below it. Body sizes
 * come from fractions passed to Util.getWidth, and the text size is derived from the body width.
 * The WebView and the button carry the Res ids that the dialog uses to find them.
 */
package com.quadavio.userprotocolplugin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;

/**
 * 隐私政策认证视图布局
 */
public class UserProtocolAgreementLayout extends RelativeLayout {
    private float textSizeM;
    public UserProtocolAgreementLayout(Context context) {
        super(context);
        _init(context);
    }
    private void _init(Context context) {
        setGravity(Gravity.CENTER);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        // The width uses factor 0.65 and the height is half of the 0.7 result; if Util.getWidth
        // returned 650 and 700, the body would be 650 by 350 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Util.getWidth(context, 0.65), Util.getWidth(context, 0.7) / 2);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        body.setLayoutParams(layoutParams);
        // Text is 2.5% of the body width, so 650 px gives 16.25 px. Util.px2sp converts it because
        // TextView.setTextSize takes sp.
        float textSizePx = (float) (body.getLayoutParams().width * 0.025);
        textSizeM = Util.px2sp(context, textSizePx);

        //协议
        WebView webView = new WebView(context);
        // Matches the body width and fills the panel's height.
        LayoutParams wParams = new LayoutParams(body.getLayoutParams().width, LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(wParams);
        // The dialog finds this WebView by this id, so the two must stay the same.
        webView.setId(Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW);
        //webView背景
        RelativeLayout webViewBg = new RelativeLayout(context);
        // The panel takes 88% of the body height, for example 308 of 350 px, which leaves the rest
        // of the column for the close button.
        RelativeLayout.LayoutParams webViewBgParams = new RelativeLayout.LayoutParams(body.getLayoutParams().width, (int) (body.getLayoutParams().height * 0.88));
        webViewBg.setBackgroundColor(Color.parseColor("#ffffff"));
        // mutate gives this ColorDrawable its own state, so alpha 210 of 255 changes only this
        // background.
        webViewBg.getBackground().mutate().setAlpha(210);
        webViewBg.setLayoutParams(webViewBgParams);
        webViewBg.addView(webView);
        body.addView(webViewBg);

        Button btnClose = new Button(context);
        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        btnClose.setLayoutParams(btnParams);
        btnClose.setGravity(Gravity.CENTER);
        // The dialog attaches its dismiss handler through this id.
        btnClose.setId(Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE);
        btnClose.setBackgroundColor(Color.parseColor("#1b1b1b"));
        btnClose.setText(Res.string.HG_USER_PROTOCOL_ALREADY_KNOW);
        btnClose.setTextSize(textSizeM);
        btnClose.setTextColor(Color.parseColor("#FFFFFF"));
        body.addView(btnClose);
        addView(body);
    }
}
