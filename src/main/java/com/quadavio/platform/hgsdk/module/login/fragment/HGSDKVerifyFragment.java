/*
 * Builds a dialog page entirely in code: a close link, a notice, two text fields and a confirm
 * button inside the box that addDialogBox returns. Confirm sends the trimmed field values through
 * LoginAction.realNameVerify. A zero code dismisses the page and reports 0. Any other code keeps
 * the page open and shows a toast. Both exits go through finish, so the dialog is already
 * dismissed when the callback runs.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

/**
 * Real-name verification that the server asks for (200105): name and ID card number. The
 * callback gets 0 once the server verified them, 1 when the user closed the page.
 */
public class HGSDKVerifyFragment extends BaseFragment {

    /**
     * Read only when the page closes, so it may be set any time before then; left null, the page
     * closes without reporting.
     */
    private HGSDKFragmentResultCallback mFragmentCallback;

    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mFragmentCallback = callback;
    }

    @Override
    public String onDialogPageName() {
        return "realName";
    }

    /**
     * Dismissing with state loss allowed lets this run even after the activity saved its state;
     * the code is then reported with no data.
     */
    private void finish(int resultCode) {
        dismissAllowingStateLoss();
        if (mFragmentCallback != null) {
            mFragmentCallback.onFragmentResult(resultCode, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Context context = getActivity();
        RelativeLayout root = new RelativeLayout(context);
        LinearLayout box = addDialogBox(root);

        // Close reports 1 without any server call.
        addText(box, HGResource.getString(context, "hg_platform_close"), R.id.hg_verify_view_button_close, v -> finish(1));
        addText(box, HGResource.getString(context, "hg_platform_real_name_notice"), View.NO_ID, null);

        final EditText name = new EditText(context);
        name.setId(R.id.hg_verify_view_edit_text_name);
        name.setHint(HGResource.getString(context, "hg_platform_input_real_name"));
        box.addView(name);
        final EditText idCard = new EditText(context);
        idCard.setId(R.id.hg_verify_view_edit_text_id_card);
        idCard.setHint(HGResource.getString(context, "hg_platform_input_id_card"));
        box.addView(idCard);

        // The fields are read when the button is tapped, not when the page is built, and they are
        // trimmed, so "  Li  " is sent as "Li".
        addButton(box, HGResource.getString(context, "hg_platform_confirm"), R.id.hg_verify_view_button_submit, v -> LoginAction.getInstance().realNameVerify(context,
                name.getText().toString().trim(), idCard.getText().toString().trim(), (code, msg) -> {
                    if (code == 0) {
                        finish(0);
                    } else {
                        // When the server gives no message, the toast falls back to a generic text
                        // with the code appended; for example, code 500 shows that text followed
                        // by 500.
                        ToastManager.show(context, msg.isEmpty()
                                ? HGResource.getString(context, "hg_platform_request_failed_error_code") + code : msg);
                    }
                }));
        return root;
    }
}
