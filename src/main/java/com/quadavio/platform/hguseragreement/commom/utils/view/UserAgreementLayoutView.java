/*
 * Builds the agreement dialog's content in code: a vertical column with a title bar on top and a
 * content area below. The title bar holds a centred title, a back control on the left and a close
 * control on the right. The content area stacks a loading view, a hidden network-error view and
 * the supplied WebView. Sizes are fractions of the width and height Util returns for the factor
 * 1.0. The back, close, refresh, loading and error views get Res.ID ids that UserAgreementDialog
 * looks up after setContentView, so an id must match in both places.
 */
package com.quadavio.platform.hguseragreement.commom.utils.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hguseragreement.commom.utils.Res;
import com.quadavio.platform.hguseragreement.commom.utils.Util;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class UserAgreementLayoutView extends RelativeLayout {
    /**
     * These are static, so each new instance overwrites the text sizes for all instances; _init
     * sets them before the helper methods read textSizeM.
     */
    private static int textSizeL, textSizeM;

    /**
     * Builds nothing; only the three-argument constructor fills the layout.
     */
    public UserAgreementLayoutView(Context context) {
        super(context);
    }

    public UserAgreementLayoutView(Context context,String s_Title,WebView webView) {
        super(context);
        _init(context,s_Title,webView);
    }
    private void _init(Context context,String s_Title,WebView webView){
        LinearLayout s_RootView = new LinearLayout(context);
        s_RootView.setOrientation(LinearLayout.VERTICAL);
        // Holds the full screen size; used only as a reference for scaling.
        LinearLayout.LayoutParams s_deviceParam = new LinearLayout.LayoutParams(Util.getWidth(context, 1.0), Util.getHeight(context, 1.0));
        // The column itself matches its parent; s_deviceParam only supplies the measures.
        s_RootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        s_RootView.setBackgroundColor(Color.parseColor("#F5F6FA"));
        // If the width measure is 1080, textSizeL is (int) 20.52 = 20 and textSizeM is (int) 16.2
        // = 16.
        textSizeL = (int) (s_deviceParam.width * 0.019);
        textSizeM = (int) (s_deviceParam.width * 0.015);


        RelativeLayout s_TopBackView = new RelativeLayout(context);
        // The bar is 10% of the height measure, so a measure of 1920 gives a 192-pixel bar, which
        // then sizes the side controls.
        RelativeLayout.LayoutParams s_TopBackViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (s_deviceParam.height * 0.1));
        s_TopBackView.setLayoutParams(s_TopBackViewLP);
        s_TopBackView.setBackgroundColor(Color.parseColor("#F5F6FA"));
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textViewLP);
        textView.setText(s_Title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        textView.setTextColor(Color.parseColor("#000000"));


        s_TopBackView.addView(textView);


        RelativeLayout s_TopBackViewBackButton = new RelativeLayout(context);
        // Each side control is 1.2 bar heights wide and the bar's full height; a 192-pixel bar
        // gives a (int) 230.4 = 230-pixel tap area.
        RelativeLayout.LayoutParams backButtonViewLP = new RelativeLayout.LayoutParams((int) (s_TopBackViewLP.height * 1.2), ViewGroup.LayoutParams.MATCH_PARENT);
        s_TopBackViewBackButton.setLayoutParams(backButtonViewLP);
        // With this id, the dialog attaches its back listener, and onBackPressed clicks this view.
        s_TopBackViewBackButton.setId(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_BACK);
        ImageView imageView = new ImageView(context);
        // Icons are 55% of the bar height, (int) 105.6 = 105 pixels for a 192-pixel bar, centred
        // in their tap area.
        RelativeLayout.LayoutParams imageViewLP = new RelativeLayout.LayoutParams((int) (s_TopBackViewLP.height * 0.55), (int) (s_TopBackViewLP.height * 0.55));
        imageViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageViewLP.setMargins(0, 0, 0, 0);
        imageView.setLayoutParams(imageViewLP);
        imageView.setBackgroundResource(Res.draw.ICON_BACK_SEL);

        s_TopBackViewBackButton.addView(imageView);
        s_TopBackView.addView(s_TopBackViewBackButton);


        RelativeLayout s_TopBackViewCancelButton = new RelativeLayout(context);
        RelativeLayout.LayoutParams cancelButtonViewLP = new RelativeLayout.LayoutParams((int) (s_TopBackViewLP.height * 1.2), ViewGroup.LayoutParams.MATCH_PARENT);
        // ALIGN_PARENT_RIGHT places close on the right; back has no alignment rule, so it stays at
        // the left edge.
        cancelButtonViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        s_TopBackViewCancelButton.setLayoutParams(cancelButtonViewLP);
        s_TopBackViewCancelButton.setId(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_CLOSE);
        ImageView cancelImageView = new ImageView(context);
        RelativeLayout.LayoutParams cancelImageViewLP = new RelativeLayout.LayoutParams((int) (s_TopBackViewLP.height * 0.55), (int) (s_TopBackViewLP.height * 0.55));
        cancelImageViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        cancelImageViewLP.setMargins(0, 0, 0, 0);
        cancelImageView.setLayoutParams(cancelImageViewLP);
        cancelImageView.setBackgroundResource(Res.draw.ICON_CLOSE_SEL);

        s_TopBackViewCancelButton.addView(cancelImageView);
        s_TopBackView.addView(s_TopBackViewCancelButton);
        // Elevation needs Lollipop or later; at 10% of the bar height (19.2 for a 192-pixel bar),
        // it lifts the coloured bar above the content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            s_TopBackView.setElevation((float) (s_TopBackViewLP.height * 0.1));
        }

        s_RootView.addView(s_TopBackView);

        RelativeLayout s_WebRootView = new RelativeLayout(context);
        s_WebRootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // Children go in the order loading, error, WebView, so the WebView draws on top. The
        // dialog sets visibility so that one of the three shows once an event has settled.
        s_WebRootView.addView(_getLoadingLayout(context, s_deviceParam));
        s_WebRootView.addView(_getNetWorkErrorLayout(context, s_deviceParam));


        // A null WebView is accepted; the stack then holds only the two status views.
        if (webView != null) {
            s_WebRootView.addView(webView);
        }

        s_RootView.addView(s_WebRootView);

        addView(s_RootView);
    }

    /**
     * Builds the centred loading column: a GIF above a text label, spaced by a transparent
     * divider.
     */
    private LinearLayout _getLoadingLayout(Context context, LinearLayout.LayoutParams s_deviceParam) {
        LinearLayout loadingLayout = new LinearLayout(context);
        loadingLayout.setId(Res.ID.HG_USER_AGREEMENT_LAYOUT_LOADING_VIEW);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams loadingLayoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.setLayoutParams(loadingLayoutLP);


        GradientDrawable divider = new GradientDrawable();
        divider.setColor(Color.TRANSPARENT);
        // The divider has only a height and is shown between children, which spaces them by 1.9%
        // of the width measure: (int) 20.52 = 20 pixels for 1080.
        divider.setSize(0, (int) (s_deviceParam.width * 0.019));
        loadingLayout.setDividerDrawable(divider);
        loadingLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        // If the GIF fails to load, the exception is printed and only the label remains, so the
        // loading view still appears.
        try {
            GifDrawable gifDrawable = new GifDrawable(context.getResources(), Res.draw.LOADING_BLACK_GIF);
            GifImageView gifImageView = new GifImageView(context);
            // The GIF side is 5.9% of the width measure: (int) 63.72 = 63 pixels for 1080.
            LinearLayout.LayoutParams gifImageViewLp = new LinearLayout.LayoutParams((int) (s_deviceParam.width * 0.059), (int) (s_deviceParam.width * 0.059));
            gifImageViewLp.gravity = Gravity.CENTER;
            gifImageView.setImageDrawable(gifDrawable);
            gifImageView.setLayoutParams(gifImageViewLp);
            loadingLayout.addView(gifImageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView loadingTextView = new TextView(context);
        RelativeLayout.LayoutParams loadingTextViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingTextViewLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingTextView.setLayoutParams(loadingTextViewLP);
        loadingTextView.setText(Res.string.HG_IS_LOADING);
        loadingTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        loadingTextView.setTextColor(Color.parseColor("#4D4D4D"));
        loadingLayout.addView(loadingTextView);
        return loadingLayout;
    }

    /**
     * Builds the error column: an image, a centred retry message and the refresh button. It starts
     * INVISIBLE, so only the loading view shows before the first page event.
     */
    private LinearLayout _getNetWorkErrorLayout(Context context, LinearLayout.LayoutParams s_deviceParam) {
        LinearLayout netWorkLayout = new LinearLayout(context);
        netWorkLayout.setVisibility(View.INVISIBLE);
        netWorkLayout.setId(Res.ID.HG_USER_AGREEMENT_LAYOUT_NETWORK_ERROR);
        netWorkLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams netWorkLayoutLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        netWorkLayoutLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkLayout.setLayoutParams(netWorkLayoutLP);


        GradientDrawable dividerDrawable = new GradientDrawable();
        dividerDrawable.setColor(Color.TRANSPARENT);
        dividerDrawable.setSize(0, (int) (s_deviceParam.width * 0.019));
        netWorkLayout.setDividerDrawable(dividerDrawable);
        netWorkLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        ImageView netWorkImage = new ImageView(context);
        // The image is 0.33 by 0.21 of the width measure: 356 by 226 pixels for 1080, after
        // truncation.
        LinearLayout.LayoutParams netWorkImageLp = new LinearLayout.LayoutParams((int) (s_deviceParam.width * 0.33), (int) (s_deviceParam.width * 0.21));
        netWorkImageLp.gravity = Gravity.CENTER;
        netWorkImage.setLayoutParams(netWorkImageLp);
        netWorkImage.setBackgroundResource(Res.draw.NETWORK_ERROR);
        netWorkLayout.addView(netWorkImage);

        TextView netWorkTextView = new TextView(context);
        LinearLayout.LayoutParams netWorkTextViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        netWorkTextViewLP.gravity = Gravity.CENTER;
        netWorkTextView.setLayoutParams(netWorkTextViewLP);
        netWorkTextView.setGravity(Gravity.CENTER);
        netWorkTextView.setText(Res.string.HG_PLEASE_RELOADING);
        netWorkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        netWorkTextView.setTextColor(Color.parseColor("#4D4D4D"));
        netWorkLayout.addView(netWorkTextView);

        Button netRefreshButton = new Button(context);
        // The button is 0.33 by 0.047 of the width measure: 356 by (int) 50.76 = 50 pixels for
        // 1080.
        RelativeLayout.LayoutParams netRefreshButtonLP = new RelativeLayout.LayoutParams((int) (s_deviceParam.width * 0.33), (int) (s_deviceParam.width * 0.047));
        netRefreshButton.setLayoutParams(netRefreshButtonLP);
        netRefreshButton.setText(Res.string.HG_REFRESH);
        netRefreshButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
        // The dialog finds this id to attach its reload listener.
        netRefreshButton.setId(Res.ID.HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_REFRESH);
        netRefreshButton.setGravity(Gravity.CENTER);
        // Zero padding gives the centred label the button's whole short height.
        netRefreshButton.setPadding(0, 0, 0, 0);
        netRefreshButton.setTextColor(Color.parseColor("#FFFFFF"));
        // getLayoutParams is non-null here only because setLayoutParams ran above; half the height
        // passes 25 for a 50-pixel button.
        netRefreshButton.setBackground(Util.getEditShape((int) (netRefreshButton.getLayoutParams().height * 0.5), 2, "#000000"));
        netWorkLayout.addView(netRefreshButton);
        return netWorkLayout;
    }
}
