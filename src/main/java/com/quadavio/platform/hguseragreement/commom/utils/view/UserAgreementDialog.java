/*
 * Shows a full-screen page with a title bar and loads a given URL into a WebView. It switches
 * between a loading view, the page and a network-error view. onCreate creates the WebView, hands
 * it to UserAgreementLayoutView, and then finds the back, close and refresh controls and both
 * status views by the ids that layout assigns. hasError is the shared state: the client's error
 * callbacks set it during a load, onPageFinished reads it to pick the page or the error view, and
 * back and refresh clear it before navigating. Closing dismisses the dialog and then calls
 * isClose, and onStop tears the WebView down.
 */
package com.quadavio.platform.hguseragreement.commom.utils.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hguseragreement.commom.utils.Res;

public class UserAgreementDialog extends Dialog {
    private String s_title;
    private String s_webUrl;
    private WebView webView;
    private LinearLayout loadingView;
    private LinearLayout netWorkView;
    /**
     * Called without a null check after back or close dismisses the dialog, so it must be non-null
     * whenever those controls are used.
     */
    private UserAgreementDialogCallback userAgreementDialogCallback;
    /**
     * Must be cleared before each new navigation; otherwise a failure from an earlier load would
     * replace a later good page with the error view.
     */
    private boolean hasError = false;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // These null checks cover two cases: the views may not have been found yet, and
            // webView is null after onStop.
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            if (hasError) {
                if (netWorkView != null) {
                    netWorkView.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (netWorkView != null) {
                    netWorkView.setVisibility(View.INVISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the loading view shows while a page loads. hasError is not reset here; the code
            // that starts the navigation resets it.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (netWorkView != null) {
                netWorkView.setVisibility(View.INVISIBLE);
            }
            if (webView != null) {
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // From Marshmallow on, a failure counts when it is for the main frame or any
            // non-favicon resource, and only if the URL contains the substring checked below. On
            // older versions, every reported error counts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
                    if (request.getUrl().toString().contains("quadavio")) {
                        hasError = true;
                    }
                }
            } else {
                hasError = true;
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // HTTP error statuses follow the same rule, so a failing status on a matching URL also
            // shows the error view once loading finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (request.isForMainFrame() || !request.getUrl().getPath().endsWith("/favicon.ico")) {
                    if (request.getUrl().toString().contains("quadavio")) {
                        hasError = true;
                    }
                }
            } else {
                hasError = true;
            }
        }


        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Answer sub-resource favicon requests with an empty response.
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returning null lets WebView load every other request normally.
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This string overload matches the favicon path case-insensitively anywhere in the
            // URL, including main-frame URLs, and answers with the same empty response.
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    /**
     * Leaves the title, URL and callback null; onCreate and the buttons rely on the four-argument
     * form to supply them.
     */
    public UserAgreementDialog(Context context) {
        super(context, Res.style.CUSTOM_DIALOG);
    }

    public UserAgreementDialog(Context context,String s_Title,String s_WebUrl,UserAgreementDialogCallback userAgreementDialogCallback) {
        super(context, Res.style.CUSTOM_DIALOG);
        this.s_title = s_Title;
        this.s_webUrl = s_WebUrl;
        this.userAgreementDialogCallback = userAgreementDialogCallback;
    }

    private void hideUi() {
        // Same flag choice as LoadingDialog: immersive hiding of both bars from KitKat on,
        // fullscreen only before that.
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE :
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is created before the layout so it can be placed inside it. It stays
        // invisible until onPageFinished finds no error.
        webView = new WebView(getContext());
        webView.setVisibility(View.INVISIBLE);
        setContentView(new UserAgreementLayoutView(getContext(),s_title, webView));
        setCanceledOnTouchOutside(false);
        // With a transparent window background and match-parent size, the content covers the whole
        // screen without the window's own background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        // From Android P on, short-edges mode lets the window draw into a display cutout on the
        // screen's short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // View ids assigned in UserAgreementLayoutView.
        RelativeLayout backView = findViewById(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_BACK);
        Button refreshButton = findViewById(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_REFRESH);
        RelativeLayout closeView = findViewById(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_CLOSE);
        loadingView = findViewById(Res.ID.HG_USER_AGREEMENT_LAYOUT_LOADING_VIEW);
        netWorkView = findViewById(Res.ID.HG_USER_AGREEMENT_LAYOUT_NETWORK_ERROR);
        // When history exists, back clears hasError and goes back a page. At the start of history
        // it closes the dialog the same way the close button does.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    hasError = false;
                    webView.goBack();
                } else {
                    dismiss();
                    userAgreementDialogCallback.isClose();
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                userAgreementDialogCallback.isClose();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing hasError before reload lets a successful retry show the page again.
                hasError = false;
                webView.reload();
            }
        });
        hasError = false;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // The transparent WebView background lets the layout's background colour show through
        // while the page draws.
        webView.setBackgroundColor(Color.argb(0, 255, 255, 255));
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Loading starts last, after the client is set, so the client already receives the first
        // onPageStarted.
        webView.loadUrl(s_webUrl);
    }

    @Override
    public void onStop() {
        // Loading about:blank and clearing history stop the current page before destroy. Nulling
        // webView then makes the client's null checks skip it.
        if (webView != null) {
            webView.clearHistory();

            webView.loadUrl("about:blank");
            webView.onPause();
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The system back key goes the way of the page's back button.
     */
    @Override
    public void onBackPressed() {
        findViewById(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_BACK).performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Applies the hidden-bar flags again whenever the window regains focus, including the
        // focus restored at the end of show().
        if (hasFocus) {
            hideUi();
        }
    }

    @Override
    public void show() {
        // Show unfocusable first so the system bars stay hidden, then restore focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideUi();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
