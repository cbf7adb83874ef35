/*
 * Shows a short message in a dialog-hosted fragment that closes itself. onCreateView reads the
 * "msg" argument, removes the window dim, wraps a ToastLayoutView in a full-size root and starts a
 * two-second timer whose finish dismisses the fragment. Switching to an orientation other than
 * SDKConst.mOrientation, or entering multi-window mode, dismisses it early. onDestroy cancels the
 * timer and, if setCallBack was called before, reports completion with result 0.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;

public class ToastFragment extends BaseFragment {

    /**
     * Starts empty and is replaced by the "msg" argument, which is null if the bundle lacks that
     * key.
     */
    private String msg = "";
    private RelativeLayout rlRoot;
    private RelativeLayout.LayoutParams rlpRoot;
    private CountDownTimer mTimer;
    private static final long SHORT_DURATION_TIMEOUT = 2000L;
    private HGSDKFragmentResultCallback fragmentResultCallback;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation that differs from the SDK's recorded one closes the toast.
        if (newConfig.orientation == SDKConst.mOrientation) {
            return;
        }
        this.dismissAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            msg = args.getString("msg");
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // A dim amount of zero leaves the screen behind the toast undarkened.
                windowParams.dimAmount = 0.0f;
                window.setAttributes(windowParams);
            }
        }

        rlRoot = new RelativeLayout(getActivity());
        rlpRoot = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlpRoot);
        ToastLayoutView toastLayoutView = new ToastLayoutView(getActivity(), msg);
        rlRoot.addView(toastLayoutView);
        // The 10 ms ticks do nothing; only onFinish after 2000 ms matters. The state-loss-tolerant
        // dismissal lets it run even after the host has saved its state.
        mTimer = new CountDownTimer(SHORT_DURATION_TIMEOUT, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                ToastFragment.this.dismissAllowingStateLoss();
            }
        };
        mTimer.start();
        return rlRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from dismissing a fragment that is already
        // destroyed, for example one closed first by a rotation.
        if (mTimer != null) {
            mTimer.cancel();
        }
        // Runs on every destroy, whether the timer, a rotation or multi-window mode closed the
        // toast, so the caller always learns it is gone, with code 0 and no data.
        if (fragmentResultCallback != null) {
            fragmentResultCallback.onFragmentResult(0, null);
        }
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            this.dismissAllowingStateLoss();
        }
    }


    public void setCallBack(HGSDKFragmentResultCallback fragmentResultCallback) {
        this.fragmentResultCallback = fragmentResultCallback;
    }

}
