/*
 * Builds an HGSDKUserCenterActionView for the mode in its arguments and listens to the view's
 * close, send-code and confirm buttons. Send-code asks LoginAction for an SMS code. Confirm sends
 * the trimmed field values to HGSDKUserCenterAction. Each request gets an Answer, which toasts the
 * outcome and, on success, reports the Answer's result code to the callback and dismisses the
 * page.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

/**
 * The account centre's action page, by the argument "activityMode": 1 change the phone (SMS code
 * to the new number), 2 reset the password (SMS code to the current number). Reports 5 when the
 * phone changed, 0 when the password was reset, 4 when closed.
 */
public class HGSDKUserCenterActionFragment extends BaseFragment {

    private HGSDKFragmentResultCallback mCallback;
    private View mRootView;
    /**
     * Set when the view is created; page naming and the click handler read it afterwards.
     */
    private int mMode;

    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mCallback = callback;
    }

    @Override
    public String onDialogPageName() {
        // Any mode other than 1 is named as the reset password page.
        return mMode == 1 ? "change_phone_popup" : "reset_password_popup";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without arguments the mode is 0.
        mMode = getArguments() == null ? 0 : getArguments().getInt("activityMode");
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        mRootView = new HGSDKUserCenterActionView(getActivity(), mMode);
        root.addView(mRootView);
        mRootView.findViewById(R.id.hg_user_center_action_view_button_close).setOnClickListener(this);
        mRootView.findViewById(R.id.hg_user_center_action_view_button_send_code).setOnClickListener(this);
        mRootView.findViewById(R.id.hg_user_center_action_view_button_confirm).setOnClickListener(this);
        return root;
    }

    /**
     * Surrounding spaces are cut, so " 138 " and "138" send alike.
     */
    private String text(int id) {
        return ((TextView) mRootView.findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onNoDoubleClick(View view) {
        int id = view.getId();
        if (id == R.id.hg_user_center_action_view_button_close) {
            finish(4);
        } else if (id == R.id.hg_user_center_action_view_button_send_code) {
            // Mode 1 sends the code to the number typed in the field; otherwise it goes to the
            // number stored for the signed-in user.
            String phone = mMode == 1 ? text(R.id.hg_user_center_action_view_edit_phone) : UserConfig.getInstance().getUserInfo().phone;
            // -1 keeps the page open once the code is sent, so the user can enter it.
            LoginAction.getInstance().sendPhoneCode(getActivity(), phone, new Answer(-1, "hg_user_center_code_sent"));
        } else if (id == R.id.hg_user_center_action_view_button_confirm) {
            if (mMode == 1) {
                // Both field values are read at click time, so the phone sent is whatever the
                // field holds then.
                HGSDKUserCenterAction.getInstance().changePhone(getActivity(), text(R.id.hg_user_center_action_view_edit_phone),
                        text(R.id.hg_user_center_action_view_edit_code), new Answer(5, "hg_user_center_phone_changed"));
            } else {
                HGSDKUserCenterAction.getInstance().resetPassword(getActivity(), text(R.id.hg_user_center_action_view_edit_code),
                        text(R.id.hg_user_center_action_view_edit_password), new Answer(0, "hg_user_center_password_reset"));
            }
        }
    }

    /**
     * The callback hears the result before the page dismisses itself.
     */
    private void finish(int resultCode) {
        if (mCallback != null) {
            mCallback.onFragmentResult(resultCode, null);
        }
        dismissAllowingStateLoss();
    }

    /**
     * Shows the outcome; on success ends the page with resultCode (-1: the page stays).
     */
    private class Answer implements HGSDKCallback {
        private final int resultCode;
        private final String done;

        Answer(int resultCode, String done) {
            this.resultCode = resultCode;
            this.done = done;
        }

        @Override
        public void result(int code, String msg) {
            // The page may be detached when the answer arrives; the answer is then dropped.
            if (getActivity() == null) {
                return;
            }
            if (code != 0) {
                // The network error and request failed codes get a localized prefix in front of
                // the message. Any other nonzero code shows the message alone.
                String prefix = code == NetworkRequestManager.NETWORK_ERROR ? "hg_platform_network_error"
                        : code == LoginAction.REQUEST_FAILED ? "hg_platform_request_failed_error_code" : null;
                ToastManager.show(getActivity(), prefix == null ? msg : HGResource.getString(getActivity(), prefix) + msg);
                return;
            }
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), done));
            // Only a result code of 0 or more ends the page.
            if (resultCode >= 0) {
                finish(resultCode);
            }
        }
    }
}
