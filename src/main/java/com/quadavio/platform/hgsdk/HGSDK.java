/*
 * Exposes one public entry point that passes login, payment, profile, customer-service, OAuth2
 * code and collection requests to the ModuleManagement singleton and returns its integer result
 * codes. Several calls also record analytics events through EventLogManager or EventProperty.
 * Those events carry the returned code and, in most cases, the shared SDKState.State. init must
 * receive an Activity, and it sets up event logging before module init so that the init event can
 * be tracked. Configuration-change and destroy hooks go only to GT4VerifyManager.
 */
package com.quadavio.platform.hgsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.quadavio.platform.hgsdk.callback.HGPurchaseDLCListCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKOauth2CodeCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;

import java.util.HashMap;

public class HGSDK {
    private static HGSDK sInstance;

    private HGSDK() {

    }

    /**
     * Lazily creates the instance. The method is already synchronized, so the inner locked double
     * check repeats that guard, and only one instance is ever created.
     */
    public synchronized static HGSDK getInstance() {
        if (sInstance == null) {
            synchronized (HGSDK.class) {
                if (sInstance == null) {
                    sInstance = new HGSDK();
                }
            }
        }

        return sInstance;
    }

    public int autoLogin(Context context, HGSDKLoginResultCallback callback) {
        int code = ModuleManagement.getInstance().autoLogin(context, callback);
        // Only a non-zero result is tracked here. A successful call (code 0) sends no start event
        // from this method, and login below behaves the same way.
        if (code != 0) {
            EventProperty.obtain("hg_c_login_start").clientCode(code).sdkState(SDKState.State).track();
        }
        return code;
    }

    public String getAutoLoginInfo() {
        return ModuleManagement.getInstance().getAutoLoginInfo();
    }

    public int getOauth2Code(Context context, String appId, int type, HGSDKOauth2CodeCallback callback) {
        return ModuleManagement.getInstance().getOauth2Code(context, appId, type, callback);
    }


    public int init(Context context, String appId, HGSDKInitCallback callback) {
        // A null context and a non-Activity context both return 5 before any logging or module
        // init. For example, passing an Application context returns 5, and ModuleManagement.init
        // is never called.
        if (context == null) {
            return 5;
        }
        if (!(context instanceof Activity)) {
            return 5;
        }
        // Event logging is set up with the app id first. The init event is tracked after module
        // init, and the result code is stored as a string, e.g. 3 becomes "3".
        EventLogManager.getInstance().init(context, appId);

        int code = ModuleManagement.getInstance().init(context, appId, callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("hg_c_code", String.valueOf(code));
        EventLogManager.getInstance().track("hg_c_init_start", params, "client");
        return code;
    }

    public int login(Context context, HGSDKLoginResultCallback callback) {
        int code = ModuleManagement.getInstance().login(context, callback);
        if (code != 0) {
            EventProperty.obtain("hg_c_login_start").clientCode(code).sdkState(SDKState.State).track();
        }
        return code;
    }

    public int logout(Context context) {
        return ModuleManagement.getInstance().logout(context);
    }

    public int openCustomerService(Context context) {
        return ModuleManagement.getInstance().openCustomerService(context);
    }

    /**
     * Both overloads track the same accountCenter event with the SDK state and the returned code.
     * They differ only in whether a callback reaches the user center.
     */
    public int openProfile(Context context) {
        int ret = ModuleManagement.getInstance().openUserCenter(context);
        HashMap<String, Object> params = new HashMap<>();
        params.put("hg_sdk_state", String.valueOf(SDKState.State));
        params.put("hg_c_code", String.valueOf(ret));
        EventLogManager.getInstance().track("hg_c_accountCenter_start", params, "client");
        return ret;
    }

    public int openProfile(Context context, HGUserCenterCallback callback) {
        int ret = ModuleManagement.getInstance().openUserCenter(context, callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("hg_sdk_state", String.valueOf(SDKState.State));
        params.put("hg_c_code", String.valueOf(ret));
        EventLogManager.getInstance().track("hg_c_accountCenter_start", params, "client");
        return ret;
    }

    public int payByPayment(Context context, String productID, String orderData, HGSDKPayResultCallback callback) {
        // Payment starts first. The event then records the product id, the raw order data and the
        // returned code, whether or not the call succeeded.
        int ret = ModuleManagement.getInstance().payByPayment(context, productID, orderData, callback);

        HashMap<String, Object> params = new HashMap<>();
        params.put("product_id", productID);
        params.put("order_data", orderData);
        params.put("hg_sdk_state", String.valueOf(SDKState.State));
        params.put("hg_c_code", String.valueOf(ret));
        EventLogManager.getInstance().track("hg_c_pay_start", params, "client");
        return ret;
    }

    public int queryPurchaseDLCList(Context context, HGPurchaseDLCListCallback callback) {
        return ModuleManagement.getInstance().queryPurchaseDLCList(context, callback);
    }

    public int scanLogin(Context context, HGSDKScanLoginResultCallback callback) {
        return ModuleManagement.getInstance().scanLogin(context, callback);
    }

    public int setCacheAccount(Context context, String phoneNum, String token) {
        return ModuleManagement.getInstance().setCacheAccount(context, phoneNum, token);
    }

    /**
     * Only the verification manager receives configuration changes and destroy. ModuleManagement
     * is not notified by either hook.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        GT4VerifyManager.getInstance().onConfigurationChanged(newConfig);
    }

    public void onDestroy()
    {
        GT4VerifyManager.getInstance().onDestroy();
    }

    /**
     * Starting and stopping collection are plain forwards, and neither tracks an event.
     */
    public void startCollect() {
        ModuleManagement.getInstance().startCollect();
    }

    public void stopCollect() {
        ModuleManagement.getInstance().stopCollect();
    }

}
