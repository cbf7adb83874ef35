package com.quadavio.platform.hgsdk.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * Opens the first login page and keeps the game's login callback, which the pages answer.
 */
public class LoginManager {

    private static final LoginManager sInstance = new LoginManager();

    private HGSDKLoginResultCallback hgLoginResultCallback;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public HGSDKLoginResultCallback getHgLoginResultCallback() {
        return hgLoginResultCallback;
    }

    public void setHgLoginResultCallback(HGSDKLoginResultCallback callback) {
        hgLoginResultCallback = callback;
    }

    /**
     * Quick login when accounts are cached; else one-click login when the carrier gave a number;
     * else SMS code login.
     */
    public void login(Activity activity) {
        if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            showLoginFragment(activity, 1, false);
        } else if (OneLoginManager.getInstance().isPreGetTokenResultValidate() && !TextUtils.isEmpty(SDKConst.sPhone)) {
            Utils.showOneLoginFragment(activity, false, new HGSDKFragmentResultCallback() {
                @Override
                public void onFragmentResult(int resultCode, Bundle data) {
                }
            });
        } else {
            showLoginFragment(activity, 2, false);
        }
    }

    /**
     * Quick login with the newest cached account, without waiting for a tap.
     */
    public void autoLogin(Activity activity) {
        showLoginFragment(activity, 1, true);
    }

    private void showLoginFragment(Activity activity, int activityMode, boolean autoLogin) {
        HGSDKLoginFragment fragment = new HGSDKLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("activityMode", activityMode);
        bundle.putBoolean("auto_login", autoLogin);
        fragment.setArguments(bundle);
        Utils.showAndroidPackageFragment(activity, fragment, "login_fragment");
    }
}
