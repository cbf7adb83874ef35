/*
 * Builds a centred agreement dialog body entirely in code. It has a top bar with a back area, a
 * logo and a blue line, and below it a content panel listing three agreement links, an agree
 * checkbox row and a next-step button. The constructor runs _init, which sets the shared static
 * text sizes and the body's size first, because every builder reads those sizes and the body's
 * layout params to size its own children. Tapping any link opens a UserAgreementDialog for that
 * agreement's URL; one field tracks it so only one is open at a time, and it is cleared on close.
 * With isHasUpdate, the intro becomes an update notice with its own link, and rows whose keys
 * appear in typeList get an update badge.
 */
package com.quadavio.platform.hguseragreement;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quadavio.platform.hguseragreement.commom.utils.MovementMethod;
import com.quadavio.platform.hguseragreement.commom.utils.Res;
import com.quadavio.platform.hguseragreement.commom.utils.Util;
import com.quadavio.platform.hguseragreement.commom.utils.view.UserAgreementDialog;
import com.quadavio.platform.hguseragreement.commom.utils.view.UserAgreementDialogCallback;
import com.quadavio.platform.hguseragreement.contans.SDKConst;

public class HGGameProtocolView extends RelativeLayout {

    /**
     * 13 sp converted to pixels. Static, so all instances share it and each constructor overwrites
     * it; the builders read it, so _init must set it before any child is built.
     */
    private static int textSizeL;
    /**
     * 11 sp converted to pixels, used only for the update badge text.
     */
    private static int textSizeS;
    /**
     * The agreement dialog currently open, shared by every link span; null when none is open. A
     * span opens a new dialog only while this is null, and the dialog's close callback sets it
     * back to null, so a second tap while one is showing does nothing.
     */
    private UserAgreementDialog userAgreementDialog;

    /**
     * These keys drive both the row order and the switch labels in getProtocolBodyView,
     * so they must be changed together.
     */
    private final String[] protocol = {
            "service",
            "childrenPrivacy",
            "privacy"
    };

    /**
     * typeList is read only when isHasUpdate is true, and must then be non-null or the row loop
     * throws; the view is fully built when this returns.
     */
    public HGGameProtocolView(Context context, boolean isHasUpdate, String[] typeList) {
        super(context);
        _init(context, isHasUpdate, typeList);
    }

    // 构建弹窗主体（顶部栏 + 协议内容）并添加到当前视图
    private void _init(Context context, boolean isHasUpdate, String[] typeList) {

        // The body column stacks the top bar and the content panel, centred horizontally.
        LinearLayout linearLayoutBody = new LinearLayout(context);
        linearLayoutBody.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutBody.setOrientation(LinearLayout.VERTICAL);

        // Set here, before any builder runs, because getProtocolText, getUpdateProtocolText and
        // getProtocolBodyView size their text from these statics.
        textSizeL = Util.sp2Pixel(context, 13f);
        textSizeS = Util.sp2Pixel(context, 11f);

        // Dialog width is half the longer screen side, so it is the same in portrait and
        // landscape, but never wider than the screen; height keeps a 1.3:1 ratio. A 1920x1080
        // screen gives 960 x 738 px, a 2400x1080 one 1080 x 830 px.
        int width = (int) Math.min(Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels) * 0.5, context.getResources().getDisplayMetrics().widthPixels);
        int height = (int) ((double)width / 1.3);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Params must be attached before the builders below, since they read width and height
        // straight from linearLayoutBody.getLayoutParams(); without params those reads would fail.
        linearLayoutBody.setLayoutParams(layoutParams);

        // The order of addView calls fixes the vertical order: top bar first, content panel under
        // it.
        linearLayoutBody.addView(getTopView(context,linearLayoutBody));

        linearLayoutBody.addView(getProtocolBodyView(context,linearLayoutBody,isHasUpdate,typeList));

        addView(linearLayoutBody);
    }

    /**
     * Builds one centred link row for the first-run layout; the ClickableSpan inside the text only
     * receives taps because a movement method is set on the view.
     */
    private TextView getProtocolText(Context context, SpannableString text) {
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(text);
        // COMPLEX_UNIT_PX is used because textSizeL is already converted from sp; passing it as sp
        // would scale it twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeL);
        textView.setTextColor(Color.parseColor("#4D4D4D"));
        textView.setGravity(Gravity.CENTER);
        textView.setMovementMethod(new MovementMethod());
        return textView;
    }

    /**
     * Top bar at full body width and 21.25% of body height, e.g. 960 x 738 gives 960 x 156 px.
     * Children are placed by RelativeLayout rules and draw in add order: inset image, back area,
     * logo, then the blue line on top.
     */
    private RelativeLayout getTopView(Context context,LinearLayout linearLayoutBody){
        // 顶部背景图 + 返回按钮 + logo
        RelativeLayout relativeLayoutTop = new RelativeLayout(context);
        relativeLayoutTop.setLayoutParams(new RelativeLayout.LayoutParams(
                linearLayoutBody.getLayoutParams().width,
                (int) (linearLayoutBody.getLayoutParams().height*0.2125)
        ));

        ImageView imgViewBackBgTopSel = new ImageView(context);
        imgViewBackBgTopSel.setBackgroundResource(Res.draw.ICON_BACK_SEL_BG_TOP_SEL);
        //宽高取顶部区域的90%
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (linearLayoutBody.getLayoutParams().width*0.9), (int) (linearLayoutBody.getLayoutParams().height*0.2125*0.9));
        // For a 960 x 738 body that is 864 x 141 px, centred, so the DIALOG_BG_TOP background
        // shows in an even border around it.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgViewBackBgTopSel.setLayoutParams(params);
        relativeLayoutTop.addView(imgViewBackBgTopSel);

        // Set on the bar itself, so it sits behind every child.
        relativeLayoutTop.setBackgroundResource(Res.draw.DIALOG_BG_TOP);

        RelativeLayout backRelative = new RelativeLayout(context);

        // back_view
        ImageView imgViewBack = new ImageView(context);
        imgViewBack.setBackgroundResource(Res.draw.ICON_BACK_DIALOG);
        // Square icon, 6% of the bar width on both sides, 57 x 57 px for a 960 px bar; with no
        // rules it sits at the top-left of backRelative.
        imgViewBack.setLayoutParams(new RelativeLayout.LayoutParams((int) (relativeLayoutTop.getLayoutParams().width*0.06), (int) (relativeLayoutTop.getLayoutParams().width*0.06)));

        // The tap area is larger than the icon: 10% of the bar width (96 px) by the full bar
        // height, pinned to the left edge.
        params = new RelativeLayout.LayoutParams((int) (relativeLayoutTop.getLayoutParams().width*0.1), relativeLayoutTop.getLayoutParams().height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.setMargins(0, 0, 0, 0);
        backRelative.setLayoutParams(params);
        // Fixed view ids. They must stay distinct from each other and from any other ids in the
        // same hierarchy.
        backRelative.setId(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE);
        backRelative.addView(imgViewBack);
        relativeLayoutTop.addView(backRelative);

        // sdk logo
        ImageView imgViewLogo = new ImageView(context);
        imgViewLogo.setBackgroundResource(Res.draw.ICON_BACK_SEL_LOGO);
        // Logo size follows the bar width alone, 23.8% by 12.7%, e.g. 228 x 121 px at 960 px, so
        // its aspect ratio is fixed for any screen.
        params = new RelativeLayout.LayoutParams((int) (relativeLayoutTop.getLayoutParams().width*0.238), (int) (relativeLayoutTop.getLayoutParams().width*0.127));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(0, 0, 0, 0);
        imgViewLogo.setLayoutParams(params);
        relativeLayoutTop.addView(imgViewLogo);

        ImageView imageViewLine = new ImageView(context);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                relativeLayoutTop.getLayoutParams().width,
                5
        );
        // A 5 px full-width line pinned to the bottom, added last so it draws over the inset
        // image.
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imageViewLine.setLayoutParams(lineParams);
        imageViewLine.setBackgroundColor(SDKConst.Colors.BLUE);
        relativeLayoutTop.addView(imageViewLine);

        return relativeLayoutTop;
    }

    /**
     * Builds one update-mode row: the title on the left, an optional badge on the right, then a
     * dotted line below. Here isHasUpdate is the per-row flag computed by the caller, not the
     * view-wide one. The row is 90% of the body width, 864 px for a 960 px body.
     */
    private LinearLayout getUpdateProtocolText(Context context, LinearLayout linearLayoutBody, SpannableString text,boolean isHasUpdate){
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) (linearLayoutBody.getLayoutParams().width*0.9),
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        );
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                )
        );

        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeL);
        textView.setTextColor(Color.parseColor("#4D4D4D"));
        textView.setGravity(Gravity.CENTER);
        textView.setMovementMethod(new MovementMethod());
        relativeLayout.addView(textView);

        // 有更新的协议在右侧显示更新标记
        if(isHasUpdate){
            TextView textViewUpdate = new TextView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textViewUpdate.setLayoutParams(layoutParams);
            textViewUpdate.setText(Res.string.HG_HAS_UPDATE);
            textViewUpdate.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeS);
            textViewUpdate.setTextColor(Color.parseColor("#FFFFFF"));
            textViewUpdate.setBackgroundColor(Color.parseColor("#EE5C52"));
            // Horizontal padding is 1% of body height, 7 px for a 738 px body. There is no
            // vertical padding, so the badge is only as tall as its text.
            textViewUpdate.setPadding((int) (linearLayoutBody.getLayoutParams().height*0.01),0,(int) (linearLayoutBody.getLayoutParams().height*0.01),0);
            relativeLayout.addView(textViewUpdate);
        }
        linearLayout.addView(relativeLayout);

        ImageView imageViewBg = new ImageView(context);
        imageViewBg.setBackgroundResource(Res.draw.SHAPE_DOTTED_LINE);
        // A 5 px dotted line across the row; every row gets one, including the last.
        imageViewBg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,5));
        linearLayout.addView(imageViewBg);
        return linearLayout;
    }
    // 首次打开或协议更新时显示的包体
    public LinearLayout getProtocolBodyView(Context context,LinearLayout linearLayoutBody, boolean isHasUpdate,String[] typeList){

        // 获取包体边框
        LinearLayout linearLayoutBg = new LinearLayout(context);
        // Public, but it reads linearLayoutBody's layout params and the static text sizes, so it
        // needs a body that already has params and a prior _init. It fills the body below the top
        // bar with the DIALOG_BG_BODY background and centres the content column.
        linearLayoutBg.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayoutBg.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutBg.setBackgroundResource(Res.draw.DIALOG_BG_BODY);

        // 包体内容区
        LinearLayout linearLayoutContent = new LinearLayout(context);
        // The content column is drawn in a software layer instead of a hardware one.
        linearLayoutContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        linearLayoutContent.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (linearLayoutBody.getLayoutParams().width*0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutContent.setOrientation(LinearLayout.VERTICAL);
        linearLayoutContent.setLayoutParams(params);
        // An invisible drawable used only for spacing: 4.4% of body height, 32 px for 738 px. It
        // is shown before the first child and between each pair, so no child needs margins.
        GradientDrawable contentDivider = new GradientDrawable();
        contentDivider.setColor(Color.TRANSPARENT);
        contentDivider.setSize(0, (int) (linearLayoutBody.getLayoutParams().height*0.044));
        linearLayoutContent.setDividerDrawable(contentDivider);
        linearLayoutContent.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING | LinearLayout.SHOW_DIVIDER_MIDDLE);

        // 游戏概要说明
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // In update mode the intro is a left-aligned notice whose quoted outline title is a link;
        // otherwise it is a centred plain prompt with no link.
        if(isHasUpdate){
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            // The notice string must contain the outline title wrapped in curly quotes. indexOf
            // finds where that quoted text starts; if it is absent the result is -1 and setSpan
            // below throws. The span covers the title plus both quote marks.
            int indexOf = context.getString(Res.string.HG_HAS_UPDATE_NOTICE).indexOf("“" + context.getString(Res.string.HG_HAS_UPDATE_OUTLINE) + "”");
            SpannableString spannableStringUpdate = new SpannableString(context.getString(Res.string.HG_HAS_UPDATE_NOTICE));// 定义SpannableString来操作字符串

            spannableStringUpdate.setSpan(new ClickableSpan() {
                @Override
                public synchronized void onClick(@NonNull View widget) {
                    // The dialog opens only when Util.isClickAllowed() returns true.
                    if (Util.isClickAllowed()){
                        // Opens the update overview page. The null check stops a second dialog
                        // from stacking over one opened by any of the four links.
                        if (userAgreementDialog == null) {
                            userAgreementDialog = new UserAgreementDialog(
                                    context,
                                    context.getString(Res.string.HG_HAS_UPDATE_OUTLINE),
                                    SDKConst.UrlInfo.getUpdateOverview(),
                                    new UserAgreementDialogCallback() {
                                        @Override
                                        public void isClose() {
                                            // Clearing the shared field on close is what lets any
                                            // link open a dialog again.
                                            userAgreementDialog = null;
                                        }
                                    });
                            userAgreementDialog.show();
                        }
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Blue with no underline, which sets this link apart from the underlined
                    // agreement links below.
                    ds.setColor(SDKConst.Colors.BLUE);
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, indexOf, indexOf + ("“" + context.getString(Res.string.HG_HAS_UPDATE_OUTLINE) + "”").length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spannableStringUpdate);
            // Needed for taps to reach the ClickableSpan; the plain-prompt branch sets no movement
            // method because it has no link.
            textView.setMovementMethod(new MovementMethod());
        }else{
            textView.setGravity(Gravity.CENTER);
            textView.setText(Res.string.HG_PLEASE_READ_PROTOCOL);
        }
        // Size and colour apply to both branches.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeL);
        textView.setTextColor(Color.parseColor("#4D4D4D"));
        linearLayoutContent.addView(textView);

        // Only the first-run layout puts a dotted line under the intro; in update mode each row
        // carries its own.
        if(!isHasUpdate){
            ImageView imageViewBg = new ImageView(context);
            imageViewBg.setBackgroundResource(Res.draw.SHAPE_DOTTED_LINE);
            imageViewBg.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    5
            ));
            linearLayoutContent.addView(imageViewBg);
        }

        // Holds the three agreement rows. Dividers go only between rows, because the content
        // column's own divider already separates this block from the intro.
        LinearLayout linearLayoutTextView = new LinearLayout(context);
        linearLayoutTextView.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTextView.setGravity(Gravity.CENTER);
        linearLayoutTextView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GradientDrawable textViewDivider = new GradientDrawable();
        textViewDivider.setColor(Color.TRANSPARENT);
        textViewDivider.setSize(0, (int) (linearLayoutBody.getLayoutParams().height*0.044));
        linearLayoutTextView.setDividerDrawable(textViewDivider);
        linearLayoutTextView.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Each agreement string is a link over its full length, from 0 to length(). The same
        // SpannableString is reused as the row text in both layouts.
        SpannableString stringGameService = new SpannableString(context.getString(Res.string.HG_GAME_SERVICE_PROTOCOL));// 定义SpannableString来操作字符串
        stringGameService.setSpan(new ClickableSpan() {
            @Override
            public synchronized void onClick(@NonNull View widget) {
                if (Util.isClickAllowed()){
                    if (userAgreementDialog == null) {
                        userAgreementDialog = new UserAgreementDialog(
                                context,
                                context.getString(Res.string.HG_GAME_SERVICE_PROTOCOL),
                                SDKConst.UrlInfo.getServiceUrl(),
                                new UserAgreementDialogCallback() {
                                    @Override
                                    public void isClose() {
                                        userAgreementDialog = null;
                                    }
                                });
                        userAgreementDialog.show();
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(SDKConst.Colors.BLUE);
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 0, stringGameService.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Text for the childrenPrivacy row, linked to the children's privacy URL.
        SpannableString stringGameChildProtocol = new SpannableString(context.getString(Res.string.HG_CHILD_USER_INFO_NOTICE));// 定义SpannableString来操作字符串
        stringGameChildProtocol.setSpan(new ClickableSpan() {
            @Override
            public synchronized void onClick(@NonNull View widget) {
                if (Util.isClickAllowed()){
                    if (userAgreementDialog == null) {
                        userAgreementDialog = new UserAgreementDialog(
                                context,
                                context.getString(Res.string.HG_CHILD_USER_INFO_NOTICE),
                                SDKConst.UrlInfo.getChildrenPrivacyUrl(),
                                new UserAgreementDialogCallback() {
                                    @Override
                                    public void isClose() {
                                        userAgreementDialog = null;
                                    }
                                });
                        userAgreementDialog.show();
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(SDKConst.Colors.BLUE);
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 0, stringGameChildProtocol.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Text for the privacy row, linked to the privacy URL.
        SpannableString stringUserGameProtocol = new SpannableString(context.getString(Res.string.HG_GAME_USER_INFO_PROTOCOL));// 定义SpannableString来操作字符串
        stringUserGameProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (Util.isClickAllowed()){
                    if (userAgreementDialog == null) {
                        userAgreementDialog = new UserAgreementDialog(
                                context,
                                context.getString(Res.string.HG_GAME_USER_INFO_PROTOCOL),
                                SDKConst.UrlInfo.getPrivacyUrl(),
                                new UserAgreementDialogCallback() {
                                    @Override
                                    public void isClose() {
                                        userAgreementDialog = null;
                                    }
                                });
                        userAgreementDialog.show();
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(SDKConst.Colors.BLUE);
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, 0, stringUserGameProtocol.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Rows follow protocol order, not typeList order. A row gets the badge when typeList holds
        // its key; for example, typeList {"privacy","service"} badges the service and privacy rows
        // but not childrenPrivacy. Keys not in protocol are ignored, duplicates change nothing,
        // and an empty typeList gives three rows without badges.
        if(isHasUpdate){
            for (String type:protocol){
                boolean isHasUpdateProtocol = false;

                // A linear scan using equals, which is case-sensitive, so "Privacy" would not
                // match "privacy".
                for (String typeHasUpdate:typeList){
                    if(type.equals(typeHasUpdate)){
                        isHasUpdateProtocol = true;
                        break;
                    }
                }

                switch (type){
                    case "service":
                        linearLayoutTextView.addView(getUpdateProtocolText(context,linearLayoutBody,stringGameService,isHasUpdateProtocol));
                        break;
                    case "childrenPrivacy":
                        linearLayoutTextView.addView(getUpdateProtocolText(context,linearLayoutBody,stringGameChildProtocol,isHasUpdateProtocol));

                        break;
                    case "privacy":
                        linearLayoutTextView.addView(getUpdateProtocolText(context,linearLayoutBody,stringUserGameProtocol,isHasUpdateProtocol));
                        break;
                }
            }
        }else{
            // First-run rows are centred link text with no badge and no dotted line.
            for (String type:protocol){
                switch (type){
                    case "service":
                        linearLayoutTextView.addView(getProtocolText(context,stringGameService));
                        break;
                    case "childrenPrivacy":
                        linearLayoutTextView.addView(getProtocolText(context,stringGameChildProtocol));
                        break;
                    case "privacy":
                        linearLayoutTextView.addView(getProtocolText(context,stringUserGameProtocol));
                        break;
                }
            }
        }
        linearLayoutContent.addView(linearLayoutTextView);

        // userAgree_layout
        LinearLayout linearLayout_user_agree = new LinearLayout(context);
        linearLayout_user_agree.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout_user_agree.setOrientation(LinearLayout.HORIZONTAL);
        // Row height is 7.7% of body height, 56 px for a 738 px body; the width wraps the checkbox
        // and label.
        RelativeLayout.LayoutParams userAgreeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (linearLayoutBody.getLayoutParams().height*0.077)
        );

        linearLayout_user_agree.setLayoutParams(userAgreeParams);
        // Built with half the row height, 28 px here. A later call below replaces this background
        // before the view is shown.
        linearLayout_user_agree.setBackground(Util.getButtonImg((int) (linearLayout_user_agree.getLayoutParams().height*0.5), "#E5F4FB"));


        // btnNextPage
        Button btnNextPage = new Button(context);
        // Removes the default elevation animation that buttons get on API 21 and later, so the
        // button does not lift or change shadow when pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btnNextPage.setStateListAnimator(null);
        }
        // Size is 42% of body width by 11% of body height, 403 x 81 px for 960 x 738; its
        // background is built with half that height, 40.
        btnNextPage.setLayoutParams(new RelativeLayout.LayoutParams((int) (linearLayoutBody.getLayoutParams().width*0.42), (int) (linearLayoutBody.getLayoutParams().height*0.11)));
        // Starts in #4D4D4D, the colour the listener restores on uncheck. Colour is the only cue
        // for the checkbox state, because the button's enabled state is never changed.
        btnNextPage.setBackground(Util.getButtonImg((int) (btnNextPage.getLayoutParams().height*0.5), "#4D4D4D"));
        btnNextPage.setText(Res.string.HG_NEXT_STEP);
        btnNextPage.setGravity(Gravity.CENTER);
        btnNextPage.setPadding(0, 0, 0, 0);
        btnNextPage.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeL);
        btnNextPage.setId(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT);
        btnNextPage.setTextColor(Color.parseColor("#FFFFFF"));

        // checkBox
        CheckBox checkBox = new CheckBox(context);
        // Set before the listener is attached, so no callback fires for the initial state; the
        // starting drawables set here match the listener's unchecked branch.
        checkBox.setChecked(false);
        // Hides the platform check mark, so the state shows only through the background, which is
        // swapped between RADIO_DEFAULT and RADIO_SEL.
        checkBox.setButtonDrawable(null);
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setBackgroundResource(Res.draw.RADIO_DEFAULT);
        checkBox.setId(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX);
        // Square, with each side equal to the row height, 56 px for a 738 px body.
        checkBox.setLayoutParams(new RelativeLayout.LayoutParams(
                linearLayout_user_agree.getLayoutParams().height,
                linearLayout_user_agree.getLayoutParams().height
        ));
        // Replaces the row background set above, so the row starts in #F5F6FA, the same colour the
        // listener's unchecked branch uses.
        linearLayout_user_agree.setBackground(Util.getButtonImg((int) (linearLayout_user_agree.getLayoutParams().height*0.5), "#F5F6FA"));

        // 勾选状态切换时同步更新勾选框、按钮和勾选区背景
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Each branch resets all three backgrounds together. Checked gives RADIO_SEL, a
                // black button and a #E5F4FB row; unchecked restores the starting look. The button
                // and row drawables are rebuilt from the current heights on every toggle.
                if(isChecked){
                    checkBox.setBackgroundResource(Res.draw.RADIO_SEL);
                    btnNextPage.setBackground(Util.getButtonImg((int) (btnNextPage.getLayoutParams().height*0.5), "#000000"));
                    linearLayout_user_agree.setBackground(Util.getButtonImg((int) (linearLayout_user_agree.getLayoutParams().height*0.5), "#E5F4FB"));

                }else {
                    checkBox.setBackgroundResource(Res.draw.RADIO_DEFAULT);
                    btnNextPage.setBackground(Util.getButtonImg((int) (btnNextPage.getLayoutParams().height*0.5), "#4D4D4D"));
                    linearLayout_user_agree.setBackground(Util.getButtonImg((int) (linearLayout_user_agree.getLayoutParams().height*0.5), "#F5F6FA"));

                }
            }

        });
        linearLayout_user_agree.addView(checkBox);

        // agree text
        TextView userAgreeText = new TextView(context);
        userAgreeText.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        userAgreeText.setText(Res.string.HG_ALREADY_READ_AND_AGREE);
        userAgreeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSizeL);
        userAgreeText.setTextColor(Color.parseColor("#666666"));
        userAgreeText.setGravity(Gravity.CENTER);
        // Right padding of 2% of body width, 19 px for 960 px, keeps the label off the row's right
        // edge.
        userAgreeText.setPadding(0,0,(int)(linearLayoutBody.getLayoutParams().width*0.02),0);
        linearLayout_user_agree.addView(userAgreeText);

        // The order of addView calls fixes the column order: intro, optional dotted line,
        // agreement rows, agree row, then the button, with a 32 px divider gap above each.
        linearLayoutContent.addView(linearLayout_user_agree);

        linearLayoutContent.addView(btnNextPage);

        linearLayoutBg.addView(linearLayoutContent);
        return linearLayoutBg;
    }
}
