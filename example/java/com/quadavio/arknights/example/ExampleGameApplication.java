/*
 * The example game's Application: the host's part and no more. It hands itself to the framework
 * stand-in, which reads the SDK params, and runs the plug-ins' Application proxies.
 */
package com.quadavio.arknights.example;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.hg.sdk.DynamicPermissionProxyApplication;
import com.hg.sdk.HGShareProxyApplication;
import com.hg.sdk.MTPProxyApplication;
import com.hg.sdk.TapTapProxyApplication;
import com.u8.sdk.IApplicationListener;
import com.u8.sdk.U8SDK;

public class ExampleGameApplication extends Application {

    /**
     * Each Application event reaches the four proxies in this array's order. A plug-in's proxy
     * must be added here to receive those events.
     */
    private final IApplicationListener[] proxies = {
            new TapTapProxyApplication(),
            new MTPProxyApplication(),
            new HGShareProxyApplication(),
            new DynamicPermissionProxyApplication(),
    };

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // init runs before any proxy's attach callback, so U8SDK already holds this Application
        // when the proxies run. DynamicPermissionProxyApplication.onProxyCreate, for one, takes
        // the Application back from U8SDK.
        U8SDK.getInstance().init(this);
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTerminate() {
        // Proxies hear of termination before the superclass call, the reverse of the order used
        // for the other three events.
        for (IApplicationListener proxy : proxies) {
            proxy.onProxyTerminate();
        }
        super.onTerminate();
    }
}
