/*
 * Hooks TapTapSDK setup into the U8SDK application proxy on create; the other lifecycle callbacks
 * do nothing.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.IApplicationListener;

public class TapTapProxyApplication implements IApplicationListener {
    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyCreate() {
        // Reads TapTap_AppID and TapTap_PackageName; the second call has an empty body.
        TapTapSDK.getInstance().initSDKWhenAppCreate();
        TapTapSDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public void onProxyTerminate() {

    }
}
