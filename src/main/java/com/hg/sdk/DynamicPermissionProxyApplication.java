/*
 * Starts the protocol plug-in's SDK at app creation, using the Application that U8SDK holds; the
 * other three Application events do nothing. U8SDK must already hold the Application, which
 * ExampleGameApplication arranges in attachBaseContext.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

public class DynamicPermissionProxyApplication implements IApplicationListener {

    @Override
    public void onProxyAttachBaseContext(Context base) {
    }

    @Override
    public void onProxyCreate() {
        DynamicPermissionSDK.getInstance().initSDKWhenAppCreate(U8SDK.getInstance().getApplication());
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onProxyTerminate() {
    }
}
