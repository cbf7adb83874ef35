/*
 * Routes a U8 payment request to one of two SDK paths. When HGUser.isUseNewHGSDK has been set by
 * CommonExtension.setData code 1000, HGSDKBridge.pay handles the request. Otherwise the HGSDK
 * imported here is called with a PayInput built from PayParams and from the addition JSON parsed
 * by HGPayAddition. On that path, success goes to U8SDK.onResult code 10 with a U8PayResult, and
 * failure goes to code 11 with a U8PayFailMsg.
 */
package com.u8.sdk;

import android.util.Log;
import android.widget.Toast;

import com.quadavio.sdk.HGCallbacks;
import com.quadavio.sdk.HGError;
import com.quadavio.sdk.HGModels;
import com.quadavio.sdk.HGSDK;

public class HGPay implements IPay {
    private static final String TAG = "QuadavioSDK";

    @Override
    public boolean isSupportMethod(String method) {
        // Only the exact name "pay" is supported; a null argument throws NullPointerException.
        return method.equals("pay");
    }

    @Override
    public void pay(PayParams payParams) {
        if (HGUser.isUseNewHGSDK) {
            Log.d(TAG, "pay with setData");
            HGSDKBridge.getInstance().pay(payParams);
        } else {
            if (HGSDK.getInstance().isDebug()) {
                Log.d("HGPay Token:", "***");
                Log.d("HGPay Addition:", payParams.getAddition());
            }

            // If the addition JSON fails to parse, the URL is null and both flags are false.
            HGPayAddition addition = new HGPayAddition(payParams.getAddition());
            HGModels.PayInput input = new HGModels.PayInput();
            input.worldId = payParams.getWorldID();
            input.orderId = payParams.getOrderID();
            // The timestamp is in whole seconds since the epoch, for example 1700000000123 ms
            // becomes 1700000000.
            input.timestamp = System.currentTimeMillis() / 1000;
            input.token = payParams.getToken();
            input.signKey = payParams.getAppKey();
            input.serverUrl = addition.getAsUrl();
            // The minor flag is sent as the string "minor" or "adult".
            input.extraData = addition.getIsMinor() ? "minor" : "adult";
            input.hasPolling = addition.getIsPolling();

            HGSDK.getInstance().pay(input, new HGCallbacks.Pay() {
                @Override
                public void onFail(HGError error) {
                    // A toast is shown only when the error carries non-empty text; the failure
                    // result is sent either way.
                    if (error.info != null && error.info.length() > 0) {
                        Toast.makeText(U8SDK.getInstance().getContext(), error.info, Toast.LENGTH_LONG).show();
                    }

                    // USER_CANCELED maps to 1, INTERNAL_ERROR to 2, and any other error type keeps
                    // 0.
                    int errorCode = 0;
                    switch (error.type) {
                        case USER_CANCELED:
                            errorCode = 1;
                            break;
                        case INTERNAL_ERROR:
                            errorCode = 2;
                            break;
                    }
                    U8PayFailMsg failMsg = new U8PayFailMsg(errorCode, null);

                    if (HGSDK.getInstance().isDebug()) {
                        Log.e("U8SDK_HG", failMsg.toString());
                    }
                    U8SDK.getInstance().onResult(11, failMsg.toString());
                }

                @Override
                public void onSucceed(HGModels.PayResult result) {
                    U8PayResult payResult = new U8PayResult();
                    // Status is 0 when the SDK marks the payment confirmed and 1 otherwise.
                    payResult.status = result.isConfirmed ? 0 : 1;
                    payResult.outTradeNo = result.outTradeNo;

                    U8SDK.getInstance().onResult(10, payResult.toJson());
                }
            });
        }
    }
}
