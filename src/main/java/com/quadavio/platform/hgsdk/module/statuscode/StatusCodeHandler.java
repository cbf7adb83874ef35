/*
 * Shows the dialogs for the test-device answers of the login chain. Each dialog is built with
 * TipsDialog and ends by dismissing itself without regard to saved state. The bind dialog routes
 * any answer but confirm back to the quick login page, without calling loginCallBack. Confirm
 * starts the bind request, whose result either continues to the minor check or goes straight to
 * loginCallBack. The limit dialogs share showLimit and differ only by their notice string.
 */
package com.quadavio.platform.hgsdk.module.statuscode;

import android.app.Activity;

import com.quadavio.platform.hgsdk.callback.HGLoadingProxy;
import com.quadavio.platform.hgsdk.callback.HGLoginProxy;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;

/**
 * The login chain's test-device answers: 400001 offers to bind this device to the test account,
 * 400002 and 400004 tell that no more devices can be bound.
 */
public class StatusCodeHandler {

    /**
     * Held as one shared instance; the private constructor keeps it the only one.
     */
    public static final StatusCodeHandler INSTANCE = new StatusCodeHandler();

    private StatusCodeHandler() {
    }

    /**
     * Confirm binds the device and goes on with the minor check into loginCallBack; cancel goes
     * back to the login pages.
     */
    public void handlerTestDeviceBind(final Activity activity, String msg, final HGLoadingProxy loadingProxy,
                                      final HGLoginProxy loginProxy, final HGSDKCallback loginCallBack) {
        // The loading indicator comes down while the dialog waits, and goes up again only when the
        // user confirms and binding starts.
        loadingProxy.dismiss();
        new TipsDialog(activity, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
                .setTitle(HGResource.getString(activity, "hg_platform_system_notice"))
                .setNoticeText(msg)
                .setConfirmButtonText(HGResource.getString(activity, "hg_platform_bind_test_device"))
                .setCancelButtonText(HGResource.getString(activity, "hg_platform_abandon_login"))
                .setDialogCallBack((type, dialogFragment) -> {
                    // dismissAllowingStateLoss lets the dialog close even after the activity has
                    // saved its state, where a plain dismiss would throw.
                    dialogFragment.dismissAllowingStateLoss();
                    // Any answer other than YES, cancel included, returns to the quick login page,
                    // and loginCallBack hears nothing on this path.
                    if (type != SDKConst.DialogCallBackType.YES) {
                        loginProxy.routeToQuickLoginPage();
                        return;
                    }
                    loadingProxy.show();
                    LoginAction.getInstance().bindTestDevice(activity, new HGSDKCallback() {
                        @Override
                        public void result(int code, String msg) {
                            // On 0 the minor check receives loginCallBack and so gives the final
                            // login result. Any other code, with its message, goes to
                            // loginCallBack unchanged and ends the login there.
                            if (code == 0) {
                                LoginAction.getInstance().checkIsMinor(activity, loginCallBack);
                            } else {
                                loginCallBack.result(code, msg);
                            }
                        }
                    });
                })
                .show();
    }

    public void handlerTestDeviceBindNumLimit(Activity activity, HGLoginProxy loginProxy) {
        showLimit(activity, "hg_platform_test_device_bind_limit", loginProxy);
    }

    public void handlerGameDeviceBindNumLimit(Activity activity, HGLoginProxy loginProxy) {
        showLimit(activity, "hg_platform_game_device_bind_limit", loginProxy);
    }

    /**
     * The TIPS button type gives one button. Whatever answer comes back, the dialog closes and the
     * user is sent to the quick login page.
     */
    private void showLimit(Activity activity, String notice, final HGLoginProxy loginProxy) {
        new TipsDialog(activity, SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
                .setTitle(HGResource.getString(activity, "hg_platform_system_notice"))
                .setNoticeText(HGResource.getString(activity, notice))
                .setConfirmButtonText(HGResource.getString(activity, "hg_platform_confirm"))
                .setDialogCallBack((type, dialogFragment) -> {
                    dialogFragment.dismissAllowingStateLoss();
                    loginProxy.routeToQuickLoginPage();
                })
                .show();
    }
}
