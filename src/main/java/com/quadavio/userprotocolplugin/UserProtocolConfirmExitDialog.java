/*
 * Full-screen dialog asking the user to confirm leaving, built on UserProtocolConfirmExitLayout.
 * Each of its two buttons is found by the id the layout assigns. A tap first calls the matching
 * method of the listener given to setClickListener, if there is one, and then dismisses the
 * dialog. Touching outside the dialog does not close it.
 */
package com.quadavio.userprotocolplugin;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadavio.userprotocolplugin.common.Res;

public class UserProtocolConfirmExitDialog extends Dialog {
    /**
     * Optional; when it is null, both buttons only dismiss the dialog.
     */
    private OnClickListener s_onClickListener;

    public UserProtocolConfirmExitDialog(Context context) {
        super(context, Res.style.CUSTOM_DIALOG_BACKGROUND);
    }

    protected void onCreate(Bundle savedInstanceState) {
        setContentView(new UserProtocolConfirmExitLayout(getContext()));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCanceledOnTouchOutside(false);

        // The ids must match those set in UserProtocolConfirmExitLayout, or findViewById returns
        // no view here.
        RelativeLayout cancelButton = findViewById(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (s_onClickListener != null) {
                    // The listener runs before dismiss, so it is called while the dialog is still
                    // showing.
                    s_onClickListener.onCancelClick();
                }

                dismiss();
            }
        });

        RelativeLayout confirmButton = findViewById(Res.id.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (s_onClickListener != null) {
                    s_onClickListener.onConfirmClick();
                }

                dismiss();
            }
        });
    }

    /**
     * Returns this so the call can be chained after the constructor. The field is read at click
     * time, so a listener set after show still takes effect.
     */
    public UserProtocolConfirmExitDialog setClickListener(OnClickListener ckl) {
        s_onClickListener = ckl;
        return this;
    }

    public interface OnClickListener {

        /**
         * 点击取消
         */
        void onCancelClick();

        /**
         * 点击确定
         */
        void onConfirmClick();
    }
}
