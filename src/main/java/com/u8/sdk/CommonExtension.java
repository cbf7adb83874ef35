/*
 * Implements the integer-coded extension channel. setData dispatches on dataCode to initialize
 * HGSDKBridge, cache an account, open customer service, start a scan login or answer a SKU query.
 * getData returns the auto-login phone number for code 1000, and isSupportMethod reports which
 * method names are handled. Asynchronous outcomes go back through U8SDK.onResult with code 54, as
 * JSON holding an inner code and a msg object. setData code 1000 also sets HGUser.isUseNewHGSDK,
 * which HGPay reads to choose the HGSDKBridge payment path.
 */
package com.u8.sdk;

import android.util.Log;

import com.quadavio.platform.hgsdk.HGSDK;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用拓展接口实现类
 *
 */
public class CommonExtension implements ICommonExtension {

    private final static String TAG = "QuadavioSDK";
    /**
     * Inner code placed in the code-54 payload when answering setData code 17.
     */
    private static final int GF_QUERY_SKU_RESULT = 4;

    /**
     * Inner code for scan-login outcomes; the same value is also the setData code that starts a
     * scan login.
     */
    private static final int NEW_HGSDK_SCAN_LOGIN_RESULT = 1004;

    /**
     * Only names listed here pass isSupportMethod, and matching is exact and case-sensitive.
     */
    private String[] SUPPORTED_METHODS = {
            "setData"};

    /**
     * Returns "NOT_IMPL" for any code other than 1000. It also returns it for 1000 when the SDK
     * gives a null or empty phone number; otherwise it returns a JSON string such as
     * {"phoneNum":"..."}.
     */
    @Override
    public String getData(int dataCode, String dataInfo) {
        String result = "NOT_IMPL";
        switch (dataCode) {
            case 1000:
                String phoneNum = HGSDK.getInstance().getAutoLoginInfo();
                if (phoneNum != null && !phoneNum.equalsIgnoreCase("")) {
                    try {
                        JSONObject infoJson = new JSONObject();
                        infoJson.put("phoneNum", phoneNum);
                        if (infoJson.toString() != null) {
                            result = infoJson.toString();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
        return result;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        boolean isSupport = false;

        // Checks the whole array without stopping early; a null methodName matches nothing and
        // yields false.
        for (String method : SUPPORTED_METHODS) {
            if (method.equals(methodName)) {
                isSupport = true;
            }
        }

        return isSupport;
    }

    @Override
    public void setData(int dataCode, String dataInfo) {
        // code 1001 carries account credentials, keep them out of the log
        Log.d(TAG, "setData extension with #code = " + dataCode + ", #param = " + (dataCode == 1001 ? "***" : dataInfo));
        // Code 1000 falls back to "prod" when dataInfo is not valid JSON or has no non-empty env.
        // For example, {"env":"test"} selects test, while {} or unparsable text selects prod.
        if (dataCode == 1000) {
            HGUser.isUseNewHGSDK = true;
            Log.d(TAG, "init with setData");
            String realEnv = "prod";
            try {
                JSONObject jsonObject = new JSONObject(dataInfo);
                String env = jsonObject.optString("env");
                if (env != null && !env.equalsIgnoreCase("")) {
                    realEnv = env;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            HGSDKBridge.getInstance().init(realEnv);

        } else if (dataCode == 1001) {
            try {
                JSONObject jsonObj = new JSONObject(dataInfo);
                // getString throws when a key is missing, so the account is cached only when both
                // phoneNum and token are present; otherwise the error is only printed.
                String phoneNum = jsonObj.getString("phoneNum");
                String token = jsonObj.getString("token");
                HGSDKBridge.getInstance().setCacheAccount(phoneNum, token);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (dataCode == 6) {
            try {
                HGSDKBridge.getInstance().openCustomerService();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (dataCode == NEW_HGSDK_SCAN_LOGIN_RESULT) {
            // The scan login is started from a Runnable on the main thread, and every outcome is
            // reported under inner code 1004.
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    int res = HGSDK.getInstance().scanLogin(U8SDK.getInstance().getContext(), new HGSDKScanLoginResultCallback() {
                        @Override
                        public void onResult(int code) {
                            try {
                                JSONObject flagJson = new JSONObject();
                                // Callback code 0 maps to flag 0 and code 1 to flag 1; any other
                                // code sends an empty msg object.
                                if (code == 0) {
                                    flagJson.put("flag", 0);
                                } else if (code == 1) {
                                    flagJson.put("flag", 1);
                                }

                                JSONObject userCenterJson = new JSONObject();
                                userCenterJson.put("code", NEW_HGSDK_SCAN_LOGIN_RESULT);
                                userCenterJson.put("msg", flagJson);
                                U8SDK.getInstance().onResult(54, userCenterJson.toString());
                            } catch (JSONException e) {
                                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                            }
                        }
                    });
                    // A non-zero return value from scanLogin is reported separately as flag 2.
                    if (res != 0) {
                        try {
                            JSONObject flagJson = new JSONObject();
                            flagJson.put("flag", 2);
                            JSONObject userCenterJson = new JSONObject();
                            userCenterJson.put("code", NEW_HGSDK_SCAN_LOGIN_RESULT);
                            userCenterJson.put("msg", flagJson);
                            U8SDK.getInstance().onResult(54, userCenterJson.toString());
                        } catch (JSONException e) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                        }
                    }
                }
            });
        } else if (dataCode == 17) {
            // Code 17 is answered at once with flag 1 and a fixed description under inner code 4,
            // without calling the SDK.
            try {
                JSONObject skuResultJson = new JSONObject();
                skuResultJson.put("info", "unsupported for HG");

                JSONObject flagJson = new JSONObject();
                flagJson.put("flag", 1);
                flagJson.put("desc", skuResultJson);
                JSONObject userCenterJson = new JSONObject();
                userCenterJson.put("code", GF_QUERY_SKU_RESULT);
                userCenterJson.put("msg", flagJson);
                U8SDK.getInstance().onResult(54, userCenterJson.toString());
            } catch (JSONException e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }
        } else {
            Log.e(TAG, "unsupported type of setData");
        }
    }
}
