/*
 * Adds itself as a fragment with no view, launches the scanner in onCreate, and continues in
 * onActivityResult. The scanned text is sent as the scan id to ScanApi.scanLogin, and the returned
 * model fills a TipsDialog. Only the confirm button leads to updateScanStatus. The paths shown end
 * in finish, which removes the fragment and reports through a callback that is cleared after its
 * first use. The callback lives only in a field, so an instance the system recreates has none.
 */
package com.quadavio.platform.hgsdk.module.scan;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.http.business.OnScanLoginCallBack;
import com.quadavio.platform.hgsdk.http.business.OnUpdateScanStatusCallBack;
import com.quadavio.platform.hgsdk.http.business.ScanApi;
import com.quadavio.platform.hgsdk.http.business.ScanLoginModel;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

/**
 * Scan login on the signed-in device (ModuleManagement.scanLogin): a QR scanner app reads the
 * code another device shows (the scanner's SCAN intent, its SCAN_RESULT), the server takes the
 * scan, the user confirms the login of the named app, and the server lets the other device in.
 * The callback gets 0 when confirmed, 1 otherwise (no scanner, cancelled, a bad or expired code,
 * declined, a failed request).
 */
public class ScanLoginFragment extends Fragment {

    /**
     * Public so other code can build the same intent; the SCAN_MODE extra and the SCAN_RESULT
     * result follow that scanner's contract.
     */
    public static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    /**
     * The request code that onActivityResult checks; any other request ends the flow with 1.
     */
    private static final int REQUEST_SCAN = 1004;

    private HGSDKScanLoginResultCallback mCallback;

    public static void start(Activity activity, HGSDKScanLoginResultCallback callback) {
        ScanLoginFragment fragment = new ScanLoginFragment();
        // A callback cannot be put in the arguments Bundle, so it is held in a field.
        fragment.mCallback = callback;
        // Added with a tag and no view; commitAllowingStateLoss lets start work even after the
        // activity has saved its state.
        activity.getFragmentManager().beginTransaction().add(fragment, "scan_login_fragment").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Launched from onCreate, so the scan begins as soon as the fragment is added; the
            // fragment's own startActivityForResult routes the result back here.
            startActivityForResult(new Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE"), REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            // With no app handling the intent, a toast tells the user and the flow ends with 1.
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_scan_login_no_scanner"));
            finish(1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled scan or a missing intent leaves scanId null, which the check below treats
        // like an empty result.
        String scanId = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null;
        if (requestCode != REQUEST_SCAN || TextUtils.isEmpty(scanId)) {
            finish(1);
            return;
        }
        ScanApi.scanLogin(getActivity(), scanId, "game", new OnScanLoginCallBack() {
            @Override
            public void onSuccess(ScanLoginModel model) {
                confirm(model);
            }

            @Override
            public void onBizFailed(int status, String msg) {
                // Both kinds of failure show their message and report 1.
                fail(msg);
            }

            @Override
            public void onError(String msg) {
                fail(msg);
            }
        });
    }

    private void confirm(final ScanLoginModel model) {
        // The app name from the server fills the placeholder in the confirm text.
        new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
                .setTitle(HGResource.getString(getActivity(), "hg_scan_login_title"))
                .setNoticeText(String.format(HGResource.getString(getActivity(), "hg_scan_login_confirm"), model.getAppName()))
                .setConfirmButtonText(HGResource.getString(getActivity(), "hg_scan_login_allow"))
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_scan_login_deny"))
                .setDialogCallBack(new TipsDialog.DialogCallBack() {
                    @Override
                    public void onCallBack(SDKConst.DialogCallBackType type, DialogFragment dialogFragment) {
                        // The dialog closes before any outcome, whichever button was pressed.
                        dialogFragment.dismissAllowingStateLoss();
                        // Anything but YES, including the deny button, ends with 1 and sends
                        // nothing to the server.
                        if (type != SDKConst.DialogCallBackType.YES) {
                            finish(1);
                            return;
                        }
                        // The game hears 0 only after the server has recorded the confirmation.
                        ScanApi.updateScanStatus(getActivity(), model.getScanId(), new OnUpdateScanStatusCallBack() {
                            @Override
                            public void onSuccess() {
                                finish(0);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                fail(msg);
                            }
                        });
                    }
                })
                .show();
    }

    private void fail(String msg) {
        ToastManager.show(getActivity(), msg);
        finish(1);
    }

    private void finish(int code) {
        // getFragmentManager is null once the fragment is detached; then only the callback runs.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        // Cleared after the call, so a later finish (for example, after a late network answer)
        // reports nothing more.
        if (mCallback != null) {
            mCallback.onResult(code);
            mCallback = null;
        }
    }
}
