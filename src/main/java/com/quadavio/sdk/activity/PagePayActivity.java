/*
 * Loads the order's cashier page in a WebView and reports the outcome at most once, as a broadcast
 * limited to this app's package, then closes the activity. A page load whose URL starts with the
 * return URL counts as paid ("9000"), and the close button counts as cancelled. The return button
 * either goes back in the page history or closes without sending anything.
 */
package com.quadavio.sdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quadavio.sdk.BridgeContext;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.alipay.AliPayResult;
import com.quadavio.sdk.utils.Res;

/**
 * Alipay page pay, for when no Alipay app resolves: the cashier page from the order runs in a
 * WebView. Reaching the return URL tells BridgeActivity the page is paid; close tells it the
 * user cancelled ("6001"); return steps back in the page.
 */
public class PagePayActivity extends BaseActivity {
    private static final String RESULT_STATUS_CANCEL = "6001";
    private static final String RESULT_STATUS_SUC = "9000";

    private WebView m_webView;
    private TextView m_title;
    /**
     * Set by the first _notifyResult call, so a later redirect or click cannot send a second
     * result.
     */
    private boolean m_hasNotified = false;

    private View.OnClickListener m_buttonListeners = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == Res.id.BTN_PAYPAGE_RETURN) {
                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                } else {
                    // With no page history left, return closes the activity without sending any
                    // result, unlike close.
                    finish();
                }
            } else if (id == Res.id.BTN_PAYPAGE_CLOSE) {
                _notifyResult(RESULT_STATUS_CANCEL);
            }
        }
    };

    /**
     * Puts the result in the "result" extra of a PAGEPAY_RESULT_ACTION broadcast, adds the package
     * when its name is known, and then finishes.
     */
    private void _notifyResult(String result) {
        if (m_hasNotified) {
            return;
        }
        m_hasNotified = true;
        Intent intent = new Intent();
        intent.setAction(AliPayResult.PAGEPAY_RESULT_ACTION);
        intent.putExtra("result", result);
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        sendBroadcast(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Res.initIfNot(getApplicationContext());
        setContentView(Res.layout.PAGEPAY_LAYOUT);
        m_title = (TextView) findViewById(Res.id.TITLE_PAGEPAY);
        findViewById(Res.id.BTN_PAYPAGE_RETURN).setOnClickListener(m_buttonListeners);
        findViewById(Res.id.BTN_PAYPAGE_CLOSE).setOnClickListener(m_buttonListeners);

        // The return URL is read once, before loading; if it is empty or null, the prefix check
        // below never matches, so only close can send a result.
        final String returnUrl = HGSDK.getInstance().pagePayReturnUrl();
        m_webView = (WebView) findViewById(Res.id.VIEW_PAGEPAY);
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Matching on a prefix means a return URL followed by a query string still counts
                // as paid. The check runs when the load starts, before the return page is shown.
                if (!TextUtils.isEmpty(returnUrl) && url != null && url.startsWith(returnUrl)) {
                    _notifyResult(RESULT_STATUS_SUC);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                m_title.setText(view.getTitle());
            }
        });
        // The order info field is loaded as the page's URL.
        m_webView.loadUrl(BridgeContext.getInstance().input.alipayOrderInfo);
    }

    @Override
    public void finish() {
        super.finish();
        // The activity fades out while the screen beneath stays still.
        overridePendingTransition(Res.anim.ACT_STAY, Res.anim.ACT_FADE_OUT);
    }
}
