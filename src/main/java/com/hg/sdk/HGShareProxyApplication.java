/*
 * Application-level listener whose only job is to pass the application object to HGShareSDK in
 * onProxyCreate. The other lifecycle hooks only log or do nothing.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

public class HGShareProxyApplication implements IApplicationListener {

    private final static String TAG = "HG_Share";

    @Override
    public void onProxyAttachBaseContext(Context context) {
        Log.d(TAG, "Is here :: application initialization with base context");
    }

    @Override
    public void onProxyCreate() {
        Log.d(TAG, "Is here :: application initialization");

        // register the specific logic in onCreate of Application
        HGShareSDK.getInstance().initSDKWhenAppCreate(U8SDK.getInstance().getApplication());
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onProxyTerminate() {
    }
}
