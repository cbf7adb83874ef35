/*
 * Connects the host's IWbAdsTrack plugin interface to HGShareSDK. Construction registers
 * HGShareSDK's activity callbacks, and getData and setData log the code and payload before passing
 * them on unchanged.
 */
package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IWbAdsTrack;

/**
 * Thin sdk wrapper class for share.
 */
public class HGShareImpl implements IWbAdsTrack {

    private final static String TAG = "HG_Share";
    /**
     * Holds a single empty string, so isSupportMethod returns true only for "".
     */
    private String[] SUPPORTED_METHODS = {""};

    public HGShareImpl(Activity activity) {
        // The activity argument is not used.
        Log.d(TAG, "Is here :: HGShareImpl construction");

        // register specific callback via HGShare.
        HGShareSDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public String getData(int code, String extension) {
        Log.d(TAG, "getData extension with #code = " + code + ", #param = " + extension);
        return HGShareSDK.getInstance().getData(code, extension);
    }

    @Override
    public boolean isSupportMethod(String method) {
        boolean flag = false;
        for (String item : SUPPORTED_METHODS) {
            if (item.equals(method)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    public void setData(int code, String extension) {
        Log.d(TAG, "setData extension with #code = " + code + ", #param = " + extension);
        HGShareSDK.getInstance().setData(code, extension);
    }
}
