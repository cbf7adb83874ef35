/*
 * Shows, in a full-screen dialog, a policy page loaded from a URL into the WebView that
 * UserProtocolAgreementLayout builds, and closes when its button is tapped. The URL is kept from
 * the constructor until onCreate loads it. onStop blanks and releases the WebView and drops the
 * reference, so a later stop does nothing.
 */
package com.quadavio.userprotocolplugin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.quadavio.userprotocolplugin.common.Res;

public class UserProtocolAgreementDialog extends Dialog {

    /**
     * Set by findViewById in onCreate and cleared in onStop; the null check there guards a second
     * stop.
     */
    private WebView webView;
    private String s_url;

    public UserProtocolAgreementDialog(Context context, String url) {
        super(context, Res.style.CUSTOM_DIALOG);
        s_url = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, because the WebView and the
        // close button exist only inside it and are found by their Res ids.
        setContentView(new UserProtocolAgreementLayout(getContext()));
        setCanceledOnTouchOutside(false);

        // Stretches the window across the screen, while the layout centres its own smaller body.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = findViewById(Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW);
        WebSettings webSettings = webView.getSettings();
        //设置与页面的JS交互
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        //设置背景
        webView.setBackgroundColor(0xFFFFFF);
        // A wide viewport together with overview mode scales the page to the WebView's width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webView.loadUrl(s_url);
        Button btnClose = findViewById(Res.id.HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            // Loading about:blank stops the current page before the history is cleared and the
            // reference is dropped.
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.clearHistory();
            webView.freeMemory();
            webView = null;
        }
    }
}
