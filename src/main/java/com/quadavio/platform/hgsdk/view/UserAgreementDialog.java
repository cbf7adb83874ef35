package com.quadavio.platform.hgsdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.statistic.EventProperty;

/**
 * One agreement page (type 1 user agreement, 2 privacy, 3 children's privacy or the carrier's)
 * under its title, opened from a login page.
 */
public class UserAgreementDialog extends Dialog {

    private final String mTitle;
    private final String mUrl;
    private final String mFromPage;
    private final int mType;

    public UserAgreementDialog(Context context, String title, String url, String fromPage, int type) {
        super(context);
        mTitle = title;
        mUrl = url;
        mFromPage = fromPage;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(HGResource.getColor(getContext(), "color_FFFFFF"));
        TextView title = new TextView(getContext());
        title.setText(mTitle);
        title.setTextColor(HGResource.getColor(getContext(), "color_4D4D4D"));
        root.addView(title);
        TextView close = new TextView(getContext());
        close.setId(R.id.hg_agreement_dialog_button_close);
        close.setText(HGResource.getString(getContext(), "hg_platform_close"));
        close.setTextColor(HGResource.getColor(getContext(), "color_text_accent"));
        close.setOnClickListener(v -> dismiss());
        root.addView(close);
        WebView webView = new WebView(getContext());
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView.loadUrl(mUrl);
        EventProperty.obtain("hg_ui_agreement_exposure").fromPage(mFromPage).add("agreement_type", mType).track();
    }
}
