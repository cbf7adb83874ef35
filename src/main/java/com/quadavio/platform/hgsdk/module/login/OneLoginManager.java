/*
 * Wraps the OneLoginHelper library for carrier one-click login. init binds the library to the
 * application context. preGetToken starts the pre-token request with a 5000 ms timeout, and a
 * status-200 answer stores the number and operator in SDKConst's static fields.
 * isPreGetTokenResultValidate asks the library whether that pre-token is still usable; callers
 * pair it with a non-empty SDKConst.sPhone.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.content.Context;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONObject;

/**
 * One-click login through the carrier: the pre-token gives the SIM's masked number and carrier,
 * which the one-click page shows.
 */
public class OneLoginManager {

    private static final String TAG = "OneLoginManager";
    private static final int PRE_TOKEN_TIMEOUT = 5000;
    private static final OneLoginManager sInstance = new OneLoginManager();

    public static OneLoginManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        OneLoginHelper.with().init(context.getApplicationContext());
    }

    public void preGetToken(String appId) {
        OneLoginHelper.with().preGetToken(appId, PRE_TOKEN_TIMEOUT, new AbstractOneLoginListener() {
            @Override
            public void onResult(JSONObject jsonObject) {
                ULog.i(TAG, "preGetToken: " + jsonObject.optInt("status"));
                // Any other status leaves the number and operator from an earlier success in
                // place.
                if (jsonObject.optInt("status") == 200) {
                    SDKConst.sPhone = jsonObject.optString("number");
                    SDKConst.sOperator = jsonObject.optString("operator");
                }
            }
        });
    }

    public boolean isPreGetTokenResultValidate() {
        return OneLoginHelper.with().isPreGetTokenResultValidate();
    }
}
