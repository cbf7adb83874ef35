package com.hg.sdk;

import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.IApplicationListener;

public class MTPProxyApplication implements IApplicationListener {
    @Override
    public void onProxyAttachBaseContext(Context base) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Registers the MTP info receiver and starts MTP with the SDK params at app start.
     */
    @Override
    public void onProxyCreate() {
        MTPSDK.getInstance().initSDKWhenAppCreate();
    }

    @Override
    public void onProxyTerminate() {

    }
}
