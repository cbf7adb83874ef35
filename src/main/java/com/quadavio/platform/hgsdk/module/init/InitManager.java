/*
 * Fills the SDKConfig singleton from two sources. parseJson copies a local JSON text into the
 * one-login id, auto-login, paid-app, app name and app amount fields. requestConfig posts the
 * appCode through LoginAction.post and, on a status-0 answer, stores the server's service and
 * agreement URLs and report interval. On any failure the caller's callback gets the failure
 * directly and SDKConfig is left untouched.
 */
package com.quadavio.platform.hgsdk.module.init;

import android.content.Context;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's settings: assets/hgsdk_config.json (through ConfigUtils) and the account server's
 * init config for the app code.
 */
public class InitManager {

    private static final String TAG = "InitManager";
    private static final InitManager sInstance = new InitManager();

    public static InitManager getInstance() {
        return sInstance;
    }

    /**
     * Missing keys become optString's empty string and optBoolean's false. Malformed JSON throws
     * in the constructor before any setter runs, so it is logged and every field keeps its old
     * value.
     */
    public void parseJson(Context context, String json) {
        try {
            JSONObject config = new JSONObject(json);
            SDKConfig sdkConfig = SDKConfig.getInstance();
            sdkConfig.setOneLoginAppId(config.optString("one_login_app_id"));
            sdkConfig.setEnableAutoLogin(config.optBoolean("enable_auto_login"));
            sdkConfig.setEnablePaidApp(config.optBoolean("enable_paid_app"));
            sdkConfig.setAppName(config.optString("app_name"));
            sdkConfig.setAppAmount(config.optString("app_amount"));
        } catch (JSONException e) {
            ULog.e(TAG, "parseJson(): error", e);
        }
    }

    /**
     * Fetches the init config; the callback gets 0 once it is in place, else the failure.
     */
    public void requestConfig(Context context, final HGSDKCallback callback) {
        JSONObject params = new JSONObject();
        // JSONObject.put only throws for a null key or a non-finite number, so ignoring the
        // exception cannot lose appCode here; a null appCode leaves the key out.
        try {
            params.put("appCode", SDKConfig.getInstance().appCode);
        } catch (JSONException ignore) {
        }
        LoginAction.getInstance().post(context, SDKConst.UrlInfo.getInitConfigUrl(), params, callback, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                SDKConfig sdkConfig = SDKConfig.getInstance();
                sdkConfig.setCustomerServiceUrl(data.optString("customerServiceUrl"));
                sdkConfig.setUserAgreementUrl(data.optString("userAgreementUrl"));
                sdkConfig.setUserPrivacyUrl(data.optString("userPrivacyUrl"));
                sdkConfig.setChildPrivacyUrl(data.optString("childPrivacyUrl"));
                // reportInterval falls back to 60 when the server omits it or sends a non-number.
                sdkConfig.setReportInterval(data.optInt("reportInterval", 60));
                // The flag is set before the callback runs, so a caller that checks it inside
                // result already sees true.
                sdkConfig.setConfigLoaded(true);
                callback.result(0, "");
            }
        });
    }
}
