package com.hg.sdk;

import android.app.Activity;

import com.u8.sdk.IWbAdsTrack;

/**
 * Thin sdk wrapper class for game BI: setData 13 / 9 / 10 go to GameBISDK, which names no
 * methods of its own.
 */
public class GameBIImpl implements IWbAdsTrack {

    public GameBIImpl(Activity activity) {
        GameBISDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public String getData(int code, String extension) {
        return GameBISDK.getInstance().getData(code, extension);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }

    @Override
    public void setData(int code, String extension) {
        GameBISDK.getInstance().setData(code, extension);
    }
}
