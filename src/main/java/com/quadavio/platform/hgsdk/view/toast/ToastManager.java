/*
 * Static entry points that build a ToastFragment with the message in its "msg" argument and hand
 * it to Utils.showAndroidPackageFragment under the tag "toast_fragment". A null context or a null
 * or empty message shows nothing.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.utils.Utils;

public class ToastManager {
    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        ToastFragment toastFragment = new ToastFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        toastFragment.setArguments(args);
        Utils.showAndroidPackageFragment(context, toastFragment, "toast_fragment");
    }

    /**
     * Same as show, but the callback is attached before display and fires when the fragment is
     * destroyed; on the early return it never fires.
     */
    public static void showWithCallBack(Context context, String msg, HGSDKFragmentResultCallback callback) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        ToastFragment toastFragment = new ToastFragment();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        toastFragment.setArguments(args);
        toastFragment.setCallBack(callback);
        Utils.showAndroidPackageFragment(context, toastFragment, "toast_fragment");
    }

}
