/*
 * Connects the host's IDetection interface to MTPSDK. The constructor runs MTPSDK's
 * activity-create setup, and getData passes calls on to MTPSDK. setData only logs an error.
 */
package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IDetection;

public class MTPDetection implements IDetection {

    private static final String TAG = "HG_MTP";
    /**
     * isSupportMethod returns true only for "onUserLogin", the one extra call this adapter passes
     * on.
     */
    private String[] SUPPORTED_METHODS = {"onUserLogin"};

    /**
     * The activity argument is not used.
     */
    public MTPDetection(Activity context) {
        Log.d(TAG, "Is here :: MTPDetection construction");

        // forward the activity's pause and resume to MTP
        MTPSDK.getInstance().initWhenActivityCreate();
    }

    @Override
    public String getData(int key, String extension) {
        return MTPSDK.getInstance().getData(key, extension);
    }

    @Override
    public void setData(int key, String extension) {
        // Every key is rejected; no data is stored.
        Log.e(TAG, "unsupported type of setData");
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

    /**
     * Passes the server, role level, open id and role id to MTPSDK unchanged.
     */
    @Override
    public void onUserLogin(int serverId, int roleLevel, String openId, String roleId) {
        MTPSDK.getInstance().onUserLogin(serverId, roleLevel, openId, roleId);
    }
}
