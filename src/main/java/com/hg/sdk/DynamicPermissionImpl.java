package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.quadavio.eventlog.EventLog;
import com.quadavio.userprotocolplugin.common.Util;
import com.u8.sdk.IWbAdsTrack;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

/**
 * Thin sdk wrapper class for the protocol plug-in: the privacy notice at its creation, the game
 * and channel protocols through setData 30 / 31.
 */
public class DynamicPermissionImpl implements IWbAdsTrack {

    private final static String TAG = "HG_PermissionRequest";

    public DynamicPermissionImpl(Activity activity) {
        Log.d(TAG, "Is here :: DynamicPermissionImpl construction");
        // The app's own event log is this plug-in's. The notice gives Result only at the agreement,
        // so after an agreement at an earlier launch (its stored "1") the log is made here.
        SDKParams params = U8SDK.getInstance().getSDKParams();
        String appId = params.getString("EventLog_AppID_PR");
        String regionTag = params.getString("EventLog_RegionTag_PR");
        EventLog.setAppLog(appId, regionTag);
        if ("1".equals(Util.PreferencesTools.getString(activity, "QuadavioUserProtocol"))) {
            EventLog.getInstance(activity, appId, regionTag);
        }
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
