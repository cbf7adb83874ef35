/*
 * Builds in code a centred notice dialog. Its width, button set, close icon, notice alignment and
 * line limit come from the constructor and the chain setters. The first show() adds it with tag
 * tips_dialog through Utils, and later calls re-show it. Each button and the close icon end in
 * confirm() or cancel(), which notify the OnClickListener and the DialogCallBack when they are
 * set. Neither path dismisses the dialog; callers do that through dismiss() or the fragment passed
 * to the callback. Setters must run before onCreateView, which reads the fields once.
 */
package com.quadavio.platform.hgsdk.view.tips;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * A notice with a title, a text and a confirm button (TIPS) or confirm and cancel (CONFIRM); set
 * up by its chain methods, then show().
 */
public class TipsDialog extends BaseFragment {

    /**
     * Used only by show() to reach the Activity; the no-argument constructor leaves it null, and
     * Utils then only logs instead of adding the dialog.
     */
    private Context mContext;
    /**
     * Defaults for the no-argument constructor: a MIDDLE width with a single confirm button.
     */
    private SDKConst.DialogSizeType mSizeType = SDKConst.DialogSizeType.MIDDLE;
    private SDKConst.DialogButtonType mButtonType = SDKConst.DialogButtonType.TIPS;
    private boolean mIsClose;
    private boolean mNoticeOnLeft;
    /**
     * 0 or less leaves the notice unlimited.
     */
    private int mNoticeMaxLines;
    /**
     * Applied to the dialog in onCreateView; when false, a touch outside the box does not close
     * it.
     */
    private boolean mCancelOnTouchOutside;
    private CharSequence mTitle = "";
    private CharSequence mNotice = "";
    /**
     * Both button texts start empty, so a button whose text is never set shows blank.
     */
    private String mConfirmText = "";
    private String mCancelText = "";
    private OnClickListener mClickListener;
    private DialogCallBack mDialogCallBack;

    public interface OnClickListener {
        void onConfirmClick();

        void onCancelClick();
    }

    public interface DialogCallBack {
        void onCallBack(SDKConst.DialogCallBackType type, DialogFragment dialogFragment);
    }

    public TipsDialog() {
    }

    public TipsDialog(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType buttonType) {
        // Defaults: no close icon, centred notice, no line limit and no closing on an outside
        // touch.
        this(context, sizeType, buttonType, false, false, 0, false);
    }

    /**
     * noticeMaxLines 0 shows the whole notice.
     */
    public TipsDialog(Context context, SDKConst.DialogSizeType sizeType, SDKConst.DialogButtonType buttonType,
                      boolean isClose, boolean noticeOnLeft, int noticeMaxLines, boolean cancelOnTouchOutside) {
        mContext = context;
        mSizeType = sizeType;
        mButtonType = buttonType;
        mIsClose = isClose;
        mNoticeOnLeft = noticeOnLeft;
        mNoticeMaxLines = noticeMaxLines;
        mCancelOnTouchOutside = cancelOnTouchOutside;
    }

    public TipsDialog setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public TipsDialog setNoticeText(CharSequence notice) {
        mNotice = notice;
        return this;
    }

    public TipsDialog setNoticeOnLeft() {
        mNoticeOnLeft = true;
        return this;
    }

    public TipsDialog isClose(boolean isClose) {
        mIsClose = isClose;
        return this;
    }

    public TipsDialog setConfirmButtonText(String text) {
        mConfirmText = text;
        return this;
    }

    public TipsDialog setCancelButtonText(String text) {
        mCancelText = text;
        return this;
    }

    public TipsDialog setClickListener(OnClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public TipsDialog setDialogCallBack(DialogCallBack callBack) {
        mDialogCallBack = callBack;
        return this;
    }

    /**
     * Adds the dialog to its Activity; once added, shows it again after hide().
     */
    @Override
    public void show() {
        // Adding the same fragment twice would throw, so once it is added only the base class's
        // show() runs, for example after hide().
        if (isAdded()) {
            super.show();
        } else {
            Utils.showAndroidPackageFragment(mContext, this, "tips_dialog");
        }
    }

    public void dismiss() {
        // Allowing state loss means a dismiss after the Activity saved its state does not throw.
        dismissAllowingStateLoss();
    }

    private void confirm() {
        if (mClickListener != null) {
            // The listener runs first, then the callback gets YES and this dialog so it can
            // dismiss it; either one may be set alone.
            mClickListener.onConfirmClick();
        }
        if (mDialogCallBack != null) {
            mDialogCallBack.onCallBack(SDKConst.DialogCallBackType.YES, this);
        }
    }

    private void cancel() {
        // The cancel button and the close icon both end here, and the callback gets NO.
        if (mClickListener != null) {
            mClickListener.onCancelClick();
        }
        if (mDialogCallBack != null) {
            mDialogCallBack.onCallBack(SDKConst.DialogCallBackType.NO, this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getDialog() is null when the fragment runs as an embedded view rather than as a dialog,
        // so the outside-touch setting is skipped then.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(mCancelOnTouchOutside);
        }
        Context context = getActivity();
        // SMALL passes 0.3, LARGE 0.5 and any other type, MIDDLE included, 0.41 to
        // ViewHelper.getWidth, which returns the box width in pixels.
        float ratio = mSizeType == SDKConst.DialogSizeType.SMALL ? 0.3f : mSizeType == SDKConst.DialogSizeType.LARGE ? 0.5f : 0.41f;
        int width = ViewHelper.getWidth(context, ratio);

        RelativeLayout root = new RelativeLayout(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        // Padding is 6% of the width: a 600 px box gets 36 px on each side, and the notice gets
        // the same 36 px margin above and below.
        int padding = (int) (width * 0.06);
        box.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(box, boxParams);

        TextView title = new TextView(context);
        title.setText(mTitle);
        title.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16));
        box.addView(title);

        TextView notice = new TextView(context);
        notice.setId(R.id.hg_tips_dialog_text_view_notice);
        notice.setText(mNotice);
        notice.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        notice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 12));
        notice.setGravity(mNoticeOnLeft ? Gravity.START : Gravity.CENTER_HORIZONTAL);
        // Only a positive value limits the lines, so the 0 passed by the short constructor shows
        // the whole notice.
        if (mNoticeMaxLines > 0) {
            notice.setMaxLines(mNoticeMaxLines);
        }
        LinearLayout.LayoutParams noticeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeParams.setMargins(0, padding, 0, padding);
        box.addView(notice, noticeParams);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only CONFIRM adds a cancel button, to the left of confirm. Each button has width 0 and
        // weight 1, so two buttons split the row evenly and a single TIPS confirm button fills it.
        if (mButtonType == SDKConst.DialogButtonType.CONFIRM) {
            Button cancel = button(context, mCancelText, "hg_sdk_btn_cancel", "color_4D4D4D");
            cancel.setId(R.id.hg_tips_dialog_button_cancel);
            cancel.setOnClickListener(v -> cancel());
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button confirm = button(context, mConfirmText, "hg_sdk_icon_btn_black_ok", "color_FFFFFF");
        confirm.setId(R.id.hg_tips_dialog_button_confirm);
        confirm.setOnClickListener(v -> confirm());
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        if (mIsClose) {
            ImageView close = new ImageView(context);
            close.setId(R.id.hg_tips_dialog_button_close);
            close.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
            // The close icon is treated as cancel, so listeners can't tell it from the cancel
            // button.
            close.setOnClickListener(v -> cancel());
            int size = HGResource.getDisplaySize(context, 56);
            LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(size, size);
            closeParams.gravity = Gravity.END;
            // Inserted at index 0 and aligned to the end side, so it sits above the title in the
            // box's corner.
            box.addView(close, 0, closeParams);
        }
        return root;
    }

    private Button button(Context context, String text, String background, String color) {
        Button button = new Button(context);
        // Keeps the text as given instead of any capitals the platform button style would apply.
        button.setAllCaps(false);
        button.setText(text);
        button.setTextColor(HGResource.getColor(context, color));
        button.setBackgroundResource(HGResource.getDrawableId(context, background));
        return button;
    }
}
