/*
 * One shared instance carries one payment at a time. pay stores the context and callback and
 * clears the handler and prepay id. The order request's data then fills in the prepay id,
 * payOrderId, the WeChat API and a main-thread handler. The handler passes WeChat's code to
 * onWeChatResult, which for a paid answer asks the platform for the order state before finish
 * reports and clears the payment's state.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The platform SDK's WeChat payment. The game's order (its extension: orderId, amount in fen,
 * productName) becomes a payment at the platform, whose WeChat prepay order WeChat is asked to
 * pay. WeChat's answer reaches BaseWXPayActivity, which sends the handler 0 (paid), 1
 * (cancelled), -1 (failed) or 80 (other); a paid answer counts once the platform has the money.
 * The callback then gets 0 for paid, else the handler's code.
 */
public class WeChatPayManager {

    /**
     * This is the code for every failure this class detects itself: the order request failing,
     * sendReq refusing, the state check failing, or the platform not showing the order as paid.
     */
    public static final int PAY_FAILED = -1;
    /**
     * Returned from pay only, before any request is made.
     */
    public static final int BAD_ORDER = 2;

    private static final WeChatPayManager sInstance = new WeChatPayManager();

    private IWXAPI mWxApi;
    private Handler mHandler;
    private Context mContext;
    private HGSDKPayResultCallback mCallback;
    /**
     * The platform's own id for the payment, used in the state check after WeChat says it was
     * paid.
     */
    private String mPayOrderId;
    /**
     * Non-null only from the arrival of the order data until finish; isOwnPayment matches WeChat's
     * answers against it.
     */
    private String mPrepayId;

    public static WeChatPayManager getInstance() {
        return sInstance;
    }

    public IWXAPI getWxApi() {
        return mWxApi;
    }

    /**
     * Set while a payment waits for WeChat's answer.
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Whether WeChat's answer is about this SDK's payment under way.
     */
    public boolean isOwnPayment(BaseResp resp) {
        // An answer of another type, or for another prepay id (for example, one left over after
        // finish cleared the id), gives false.
        return mPrepayId != null && resp instanceof PayResp && mPrepayId.equals(((PayResp) resp).prepayId);
    }

    /**
     * Returns BAD_ORDER when orderData is no JSON object; 0 when the payment started.
     */
    public int pay(final Context context, String orderData, HGSDKPayResultCallback callback) {
        JSONObject params = new JSONObject();
        try {
            // Parsing inside the try turns a malformed string into BAD_ORDER; missing fields
            // become empty strings through optString instead of failing, and a numeric amount such
            // as 600 is sent as "600".
            JSONObject order = new JSONObject(orderData);
            params.put("token", UserConfig.getInstance().getToken());
            params.put("appCode", SDKConfig.getInstance().appCode);
            params.put("orderId", order.optString("orderId"));
            params.put("amount", order.optString("amount"));
            params.put("productName", order.optString("productName"));
        } catch (JSONException | NullPointerException e) {
            return BAD_ORDER;
        }
        // Clearing the handler and prepay id before the request means isOwnPayment rejects every
        // answer until this payment's prepay id is known.
        mContext = context;
        mCallback = callback;
        mHandler = null;
        mPrepayId = null;
        LoginAction.getInstance().post(context, SDKConst.UrlInfo.getWechatOrderUrl(), params, new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                // Any failure of the order request shows the server's message and reports
                // PAY_FAILED, whatever code it carried.
                ToastManager.show(context, msg);
                finish(PAY_FAILED);
            }
        }, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                PayReq req = new PayReq();
                req.appId = data.optString("appid");
                req.partnerId = data.optString("partnerid");
                req.prepayId = data.optString("prepayid");
                req.packageValue = data.optString("package");
                req.nonceStr = data.optString("noncestr");
                req.timeStamp = data.optString("timestamp");
                req.sign = data.optString("sign");
                mPayOrderId = data.optString("payOrderId");
                // The WeChat app id comes from the server's answer, so the API is created and
                // registered for each payment.
                mWxApi = WXAPIFactory.createWXAPI(context, req.appId);
                mWxApi.registerApp(req.appId);
                mPrepayId = req.prepayId;
                // The handler exists only once the prepay order does, so a non-null getHandler
                // means WeChat's answer is awaited; it runs onWeChatResult on the main thread.
                mHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        onWeChatResult(msg.what);
                    }
                };
                // When sendReq returns false, the request never reached WeChat, and the payment
                // ends at once.
                if (!mWxApi.sendReq(req)) {
                    finish(PAY_FAILED);
                }
            }
        });
        // 0 only means the request was sent; the outcome arrives later through the callback.
        return 0;
    }

    private void onWeChatResult(int code) {
        // Cleared first, so a second message for the same payment finds no handler through
        // getHandler.
        mHandler = null;
        // A cancel (1), failure (-1) or other (80) answer goes straight to the game without asking
        // the platform.
        if (code != 0) {
            finish(code);
            return;
        }
        // WeChat's own "paid" is not taken alone: the platform is asked, by payOrderId, whether it
        // has the money.
        JSONObject params = new JSONObject();
        try {
            params.put("token", UserConfig.getInstance().getToken());
            params.put("payOrderId", mPayOrderId);
        } catch (JSONException ignore) {
        }
        LoginAction.getInstance().post(mContext, SDKConst.UrlInfo.getWechatOrderStateUrl(), params, new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                finish(PAY_FAILED);
            }
        }, new LoginAction.OnData() {
            @Override
            public void onData(JSONObject data) {
                // A missing or false paid flag counts as a failure.
                finish(data.optBoolean("paid") ? 0 : PAY_FAILED);
            }
        });
    }

    /**
     * Tells the game once, with WeChat's answer in the result event.
     */
    private void finish(int code) {
        // The callback is taken and cleared before anything else, so a second finish (for example,
        // a late error after success) returns early and the game hears only one result.
        HGSDKPayResultCallback callback = mCallback;
        mCallback = null;
        mHandler = null;
        mPrepayId = null;
        if (callback == null) {
            return;
        }
        // The event properties saved for this payment are taken, extended with the code, and
        // tracked before the game is told.
        HashMap<String, Object> params = EventLogManager.getInstance().takePayTempProperty();
        params.put("hg_c_code", String.valueOf(code));
        EventLogManager.getInstance().track("hg_c_pay_result", params, "client");
        callback.onHGSDKPayResult(code);
    }
}
