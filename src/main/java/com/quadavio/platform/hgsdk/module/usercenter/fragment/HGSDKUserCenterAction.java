package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.content.Context;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.module.login.LoginAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account centre's calls on the account server, for the signed-in user. canChangePhone hands
 * on the answer as NetworkRequestManager gave it; the others answer as LoginAction.post does: 0
 * on success, else the server's status and message, 100000 with the error text, 1 with the HTTP
 * status.
 */
public class HGSDKUserCenterAction {

    private static final String canChangePhone = "/user/center/v1/can_change_phone";
    private static final String changePhone = "/user/center/v1/change_phone";
    private static final String resetPassword = "/user/center/v1/reset_password";
    private static final String deviceList = "/user/center/v1/device_list";
    private static final String removeDevice = "/user/center/v1/remove_device";

    private static final HGSDKUserCenterAction sInstance = new HGSDKUserCenterAction();

    public static HGSDKUserCenterAction getInstance() {
        return sInstance;
    }

    private JSONObject tokenParams(String... keyValues) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", UserConfig.getInstance().getToken());
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignore) {
        }
        return params;
    }

    private void post(Context context, String path, JSONObject params, final HGSDKCallback callback, LoginAction.OnData onData) {
        LoginAction.getInstance().post(context, SDKConst.UrlInfo.getRemoteUrl() + path, params, callback, onData);
    }

    /**
     * The callback gets 0 and the answer {"status", "msg"}: status 0 when the phone may change.
     */
    public void canChangePhone(Context context, final HGSDKCallback callback) {
        NetworkRequestManager.getInstance().sendPostRequest(context, tokenParams(), SDKConst.UrlInfo.getRemoteUrl() + canChangePhone,
                new NetworkRequestManager.RequestCallback() {
                    @Override
                    public void onResult(int code, String msg) {
                        callback.result(code, msg);
                    }
                });
    }

    /**
     * The SMS code goes to the new phone; on success the user and the cached account take it.
     */
    public void changePhone(final Context context, final String phone, String code, final HGSDKCallback callback) {
        post(context, changePhone, tokenParams("phone", phone, "code", code), callback, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                UserConfig user = UserConfig.getInstance();
                user.removeUserCacheByPhone(context, user.getUserInfo().phone);
                user.getUserInfo().phone = phone;
                user.addUserCache(context, phone, user.getToken(), String.valueOf(System.currentTimeMillis()));
                callback.result(0, "");
            }
        });
    }

    /**
     * The SMS code goes to the user's phone.
     */
    public void resetPassword(Context context, String code, String password, final HGSDKCallback callback) {
        post(context, resetPassword, tokenParams("code", code, "password", password), callback, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                callback.result(0, "");
            }
        });
    }

    /**
     * The callback gets 0 and the answer's data: enableDeviceCheck and the devices.
     */
    public void getUserDeviceList(Context context, final HGSDKCallback callback) {
        post(context, deviceList, tokenParams(), callback, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                callback.result(0, data.toString());
            }
        });
    }

    public void removeDevice(Context context, String deviceToken, final HGSDKCallback callback) {
        post(context, removeDevice, tokenParams("deviceToken", deviceToken), callback, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                callback.result(0, "");
            }
        });
    }
}
