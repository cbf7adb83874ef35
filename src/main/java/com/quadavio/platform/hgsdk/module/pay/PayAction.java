/*
 * Keeps one shared instance. queryAppOrder posts the current token and app code through
 * LoginAction.post. On data, it stores the paid flag in the global SDKConst.PaidApp.isPaidApp,
 * which other code can read once the callback has fired. The same callback is also handed to post
 * for its error path, and this code does not touch the flag there.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.login.LoginAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paid app's order: whether the signed-in user bought the app.
 */
public class PayAction {

    private static final PayAction sInstance = new PayAction();

    public static PayAction getInstance() {
        return sInstance;
    }

    /**
     * Sets SDKConst.PaidApp.isPaidApp from the server's answer, then calls back 0.
     */
    public void queryAppOrder(Context context, final HGSDKCallback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", UserConfig.getInstance().getToken());
            params.put("appCode", SDKConfig.getInstance().appCode);
        } catch (JSONException ignore) {
        }
        LoginAction.getInstance().post(context, SDKConst.UrlInfo.getQueryAppOrderUrl(), params, callback, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                // optBoolean gives false when "paid" is missing or unreadable, so an odd answer
                // marks the app as unpaid.
                SDKConst.PaidApp.isPaidApp = data.optBoolean("paid");
                callback.result(0, "");
            }
        });
    }
}
