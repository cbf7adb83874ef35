package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IWbAdsTrack;

/**
 * Thin sdk wrapper class for the protocol plug-in: the privacy notice at its creation, the game
 * and channel protocols through setData 30 / 31.
 */
public class DynamicPermissionImpl implements IWbAdsTrack {

    private final static String TAG = "HG_PermissionRequest";

    public DynamicPermissionImpl(Activity activity) {
        Log.d(TAG, "Is here :: DynamicPermissionImpl construction");
        DynamicPermissionSDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public String getData(int code, String extension) {
        return DynamicPermissionSDK.getInstance().getData(code, extension);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }

    @Override
    public void setData(int code, String extension) {
        Log.d(TAG, "setData extension with #code = " + code + ", #param = " + extension);
        DynamicPermissionSDK.getInstance().setData(code, extension);
    }
}
