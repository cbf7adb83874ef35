/*
 * The example game's Activity: the host's part and no more. It creates the plug-ins, which the
 * game then calls, and forwards its lifecycle and results to the callbacks they register.
 */
package com.quadavio.arknights.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hg.sdk.DynamicPermissionImpl;
import com.hg.sdk.GameBIImpl;
import com.hg.sdk.HGShareImpl;
import com.hg.sdk.MTPDetection;
import com.hg.sdk.TapTapUpdate;
import com.u8.sdk.CommonExtension;
import com.u8.sdk.HGPay;
import com.u8.sdk.HGUser;
import com.u8.sdk.IAPKUpdate;
import com.u8.sdk.ICommonExtension;
import com.u8.sdk.IDetection;
import com.u8.sdk.IPay;
import com.u8.sdk.IUser;
import com.u8.sdk.IWbAdsTrack;
import com.u8.sdk.U8SDK;

public class ExampleGameActivity extends Activity {

    /**
     * Each plug-in sits in a public field so the game can reach it through this Activity. gameBI,
     * share and protocol share the IWbAdsTrack type and differ only in the object that onCreate
     * builds for them.
     */
    public IAPKUpdate apkUpdate;
    public IDetection detection;
    public IUser user;
    public IPay pay;
    public ICommonExtension extension;
    public IWbAdsTrack gameBI;
    public IWbAdsTrack share;
    public IWbAdsTrack protocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is set before any plug-in is built, so a plug-in constructor that reaches
        // U8SDK finds this Activity already there.
        U8SDK.getInstance().setContext(this);
        apkUpdate = new TapTapUpdate(this);
        detection = new MTPDetection(this);
        user = new HGUser(this);
        pay = new HGPay();
        extension = new CommonExtension();
        gameBI = new GameBIImpl(this);
        share = new HGShareImpl(this);
        protocol = new DynamicPermissionImpl(this);
        // Runs after all eight plug-ins are built, so anything they set up in their constructors
        // is in place when the SDK's onCreate is forwarded.
        U8SDK.getInstance().onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        U8SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // On pause and destroy the SDK is told before the superclass call. This mirrors onCreate
        // and onResume, where the superclass runs first, so forwarded work runs while the Activity
        // is still in its current state.
        U8SDK.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        U8SDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The Activity callback is onRequestPermissionsResult, but the SDK method it forwards to
        // is named onRequestPermissionResult, without the s.
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
