/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class U8SDK {

    private static final U8SDK instance = new U8SDK();

    private Application application;
    private Activity context;
    private SDKParams sdkParams;
    private IU8SDKListener listener;
    private final List<ActivityCallbackAdapter> activityCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static U8SDK getInstance() {
        return instance;
    }

    /**
     * Called by the game's Application: keeps it and reads the SDK params from the asset
     * developer_config.properties.
     */
    public void init(Application application) {
        this.application = application;
        Properties properties = new Properties();
        try (InputStream in = application.getAssets().open("developer_config.properties")) {
            properties.load(in);
        } catch (Exception e) {
            System.out.println("U8SDK: no developer_config.properties: " + e);
        }
        this.sdkParams = new SDKParams(properties);
    }

    /** Replaces the SDK params, as a game built with other params would have them. */
    public void setSDKParams(SDKParams sdkParams) {
        this.sdkParams = sdkParams;
    }

    public void setContext(Activity context) {
        this.context = context;
    }

    public void setSDKListener(IU8SDKListener listener) {
        this.listener = listener;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /** The env the game runs in: SDK param U8_ENV. */
    public String getGlobalEnv() {
        return sdkParams == null ? null : sdkParams.getString("U8_ENV");
    }

    /** Whether the game uses the framework's detection plug-in: SDK param U8_DETECTION. */
    public boolean isUseU8Detection() {
        return sdkParams != null && "true".equalsIgnoreCase(sdkParams.getString("U8_DETECTION"));
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** Adds a callback; several plug-ins register their own. */
    public void setActivityCallback(ActivityCallbackAdapter callback) {
        activityCallbacks.add(callback);
    }

    public void onResult(int code, String msg) {
        System.out.println("U8SDK onResult: " + code + " " + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void onLoginResult(String result) {
        System.out.println("U8SDK onLoginResult: " + result);
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    public void onLogout() {
        System.out.println("U8SDK onLogout");
        if (listener != null) {
            listener.onLogout();
        }
    }

    // The game's Activity forwards its lifecycle and results to the registered callbacks.

    public void onCreate() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onCreate();
        }
    }

    public void onPause() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onPause();
        }
    }

    public void onResume() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onResume();
        }
    }

    public void onDestroy() {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityCallbackAdapter callback : new ArrayList<>(activityCallbacks)) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
