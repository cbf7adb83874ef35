/*
 * Shows the signed-in phone number, an account management button and a close control. Account
 * management hides this page and opens the account management page. When that page reports any
 * result, the number is read again from UserConfig and this page reappears. Close calls the
 * callback stored in UserCenterManager, if there is one, and then dismisses.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * The account centre: the signed-in phone number, the way to account management, and close,
 * which calls UserCenterManager's stored callback.
 */
public class HGSDKUserCenterFragment extends BaseFragment {

    /**
     * Kept so the number can be shown again after the account management page returns, since the
     * phone may have changed there.
     */
    private TextView mPhone;

    @Override
    public String onDialogPageName() {
        return "user_center_popup";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        RelativeLayout root = new RelativeLayout(getActivity());
        root.setBackgroundColor(HGResource.getColor(getActivity(), "color_66000000"));
        LinearLayout box = addDialogBox(root);
        addText(box, HGResource.getString(getActivity(), "hg_user_center_title"), View.NO_ID, null);
        mPhone = addText(box, UserConfig.getInstance().getUserInfo().phone, R.id.hg_user_center_text_view_phone, null);
        addButton(box, HGResource.getString(getActivity(), "hg_user_center_account_manage"), R.id.hg_user_center_button_account_manage, this);
        // Close is a text, not a button, but it uses the same click listener.
        addText(box, HGResource.getString(getActivity(), "hg_user_center_close"), R.id.hg_user_center_button_close, this);
        return root;
    }

    @Override
    public void onNoDoubleClick(View view) {
        if (view.getId() == R.id.hg_user_center_button_close) {
            // No callback may be stored; the page still dismisses.
            UserCenterManager.UserCenterCallback callback = UserCenterManager.getInstance().getUserCenterCallback();
            if (callback != null) {
                callback.close();
            }
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.hg_user_center_button_account_manage) {
            // This page is hidden, not dismissed, so it can come back when the child page reports.
            hide();
            HGSDKUserCenterAccountManageFragment fragment = new HGSDKUserCenterAccountManageFragment();
            fragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
                @Override
                public void onFragmentResult(int resultCode, Bundle data) {
                    // Every result code leads here, so the number is read again even when nothing
                    // changed.
                    mPhone.setText(UserConfig.getInstance().getUserInfo().phone);
                    show();
                }
            });
            Utils.showAndroidPackageFragmentWithStyle(getActivity(), fragment, "user_center_account_manage_fragment");
        }
    }
}
