package com.quadavio.platform.hgsdk.utils;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Holds the Activity that the captcha of the login pages is shown on; no login job of this SDK
 * asks for a captcha.
 */
public class GT4VerifyManager {

    private static final GT4VerifyManager sInstance = new GT4VerifyManager();

    private Activity mActivity;

    public static GT4VerifyManager getInstance() {
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onDestroy() {
        mActivity = null;
    }
}
