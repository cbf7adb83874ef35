/*
 * Builds its views in code with BaseFragment's addDialogBox, addText and addButton: a close link,
 * a title with the price, and a check button. The optional callback set through
 * setFragmentCallback is how the opener learns the outcome: 0 when the order check passes and 1
 * after closing. Only the close path also tells the game's login callback.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

/**
 * The paid app's purchase page: the app must be bought before login goes on. Its check asks the
 * server for the user's order; the callback gets 0 once the order is paid. Closing ends the login
 * (1 to the game).
 */
public class HGSDKAppPayFragment extends BaseFragment {

    private HGSDKFragmentResultCallback mFragmentCallback;

    public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        mFragmentCallback = callback;
    }

    @Override
    public String onDialogPageName() {
        return "appPurchase";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Context context = getActivity();
        RelativeLayout root = new RelativeLayout(context);
        LinearLayout box = addDialogBox(root);

        // Order on close: the game's login callback hears 1 first, then the page closes, then the
        // opener gets 1. Both callbacks are optional.
        addText(box, HGResource.getString(context, "hg_platform_close"), R.id.hg_app_pay_view_button_close, v -> {
            if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
                LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
            }
            close();
            if (mFragmentCallback != null) {
                mFragmentCallback.onFragmentResult(1, null);
            }
        });
        // replace changes every literal "game" in the title resource to the app name. The price
        // comes from app_amount through the format specifier in hg_platform_app_price.
        addText(box, HGResource.getString(context, "hg_platform_app_paid_game_title").replace("game", SDKConfig.getInstance().getAppName())
                + " " + String.format(HGResource.getString(context, "hg_platform_app_price"), SDKConfig.getInstance().getAppAmount()), View.NO_ID, null);

        addButton(box, HGResource.getString(context, "hg_platform_app_check_paid"), R.id.hg_app_pay_view_button_check, v -> PayAction.getInstance().queryAppOrder(context, (code, msg) -> {
            // Both a 0 answer and the isPaidApp flag are needed. A 0 with the flag false shows the
            // not-paid toast, and a failed query shows the server's message.
            if (code == 0 && SDKConst.PaidApp.isPaidApp) {
                // Dismissing here skips the game callback that the close link sends, so the opener
                // can carry on with the login.
                dismissAllowingStateLoss();
                if (mFragmentCallback != null) {
                    mFragmentCallback.onFragmentResult(0, null);
                }
            } else {
                ToastManager.show(context, code == 0 ? HGResource.getString(context, "hg_platform_app_not_paid") : msg);
            }
        }));
        return root;
    }
}
