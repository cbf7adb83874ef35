/*
 * Shows a short message as an undimmed dialog fragment holding one ToastLayoutView, and dismisses
 * itself after two seconds. show() walks the context's wrapper chain to its Activity before adding
 * the fragment. onCreateView builds the view and starts a CountDownTimer whose finish dismisses
 * the fragment, and onDestroy cancels that timer so it can't fire after the fragment is gone.
 */
package com.quadavio.platform.hguseragreement.commom.utils.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.quadavio.platform.hguseragreement.commom.view.BaseFragment;

/**
 * Shows a message in a ToastLayoutView over the activity of the given context, and closes itself
 * after SHORT_DURATION_TIMEOUT.
 */
public class ToastFragment extends BaseFragment {

    private static final long SHORT_DURATION_TIMEOUT = 2000L;
    /**
     * The context is kept only so show() can find the Activity to add the fragment to.
     */
    private final Context s_Context;
    private final String msg;
    private CountDownTimer mTimer;

    public ToastFragment(Context context, String msg) {
        this.s_Context = context;
        this.msg = msg;
    }

    /**
     * Before it is added, adds it to the activity that the context (e.g. a dialog's themed
     * context) wraps; after that, shows it again as BaseFragment does.
     */
    @Override
    public void show() {
        if (isAdded()) {
            super.show();
            return;
        }
        Context context = s_Context;
        // Unwraps ContextWrapper layers until an Activity is found, so a ContextThemeWrapper
        // around an Activity is unwrapped once. A chain that ends in a context that is neither,
        // such as the application context, stops the loop.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Without an Activity at the end of the chain the message is not shown and nothing is
        // reported.
        if (context instanceof Activity) {
            show(((Activity) context).getFragmentManager(), "toast_fragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer is still null when the fragment is destroyed before its view was created.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        if (getDialog() != null) {
            // A dim amount of 0 leaves the screen behind the message unchanged.
            getDialog().getWindow().setDimAmount(0.0f);
        }
        RelativeLayout rlRoot = new RelativeLayout(getActivity());
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rlRoot.addView(new ToastLayoutView(getActivity(), msg));
        // The interval equals the total, so onTick has nothing to do and only onFinish matters:
        // 2000 ms after the view is built the fragment dismisses itself, allowing state loss.
        mTimer = new CountDownTimer(SHORT_DURATION_TIMEOUT, SHORT_DURATION_TIMEOUT) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                dismissAllowingStateLoss();
            }
        };
        mTimer.start();
        return rlRoot;
    }
}
