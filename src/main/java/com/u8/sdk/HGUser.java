package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import com.quadavio.sdk.HGModels;
import com.quadavio.sdk.HGSDK;

/**
 * The user plug-in: login, custom login, logout, account centre and extra data go to the
 * platform SDK through HGSDKBridge. isUseNewHGSDK is set by CommonExtension.setData 1000; until
 * then HGPay pays through the older SDK, which the constructor inits.
 */
public class HGUser implements IUser {

    private static final String TAG = "QuadavioSDK";

    public static boolean isUseNewHGSDK = false;

    private String[] SUPPORTED_METHODS = {"login", "loginCustom", "logout", "showAccountCenter", "submitExtraData"};

    public HGUser(Activity context) {
        Log.d(TAG, "HGUser construction");
        // the older pay SDK, which HGPay uses until setData 1000
        HGModels.InitInput input = new HGModels.InitInput();
        input.wechatAppId = U8SDK.getInstance().getSDKParams().getString("WeChat_AppID");
        HGSDK.getInstance().init(false, context, input);
    }

    @Override
    public boolean isSupportMethod(String method) {
        for (String item : SUPPORTED_METHODS) {
            if (item.equals(method)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void login() {
        HGSDKBridge.getInstance().login();
    }

    @Override
    public void loginCustom(String customData) {
        HGSDKBridge.getInstance().loginCustom(customData);
    }

    @Override
    public void logout() {
        HGSDKBridge.getInstance().logout();
    }

    @Override
    public void showAccountCenter() {
        HGSDKBridge.getInstance().showAccountCenter();
    }

    @Override
    public void submitExtraData(UserExtraData data) {
        HGSDKBridge.getInstance().submitExtraData(data);
    }
}
