/*
 * Shows a payment-method chooser and carries one purchase from order creation to the result
 * reported back to HGSDK. Pressing select sends a signed create-order request for the chosen
 * method through sendService. A good response is copied into the shared BridgeContext singleton,
 * and BridgeActivity is started. When this activity resumes, onResume checks BridgeContext's
 * output for a finished payment and hands it to the Alipay or WeChat handler. Those handlers
 * cancel, report a failure, or post a confirmation request to the server, which ends in
 * HGSDK.notifyPaymentSucceed or notifyPaymentFail. The static s_instance is the Context used for
 * the Alipay install check and the Huabei toast.
 */
package com.quadavio.sdk.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavio.sdk.BridgeContext;
import com.quadavio.sdk.HGCallbacks;
import com.quadavio.sdk.HGError;
import com.quadavio.sdk.HGModels;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.alipay.AliPayResult;
import com.quadavio.sdk.utils.Consts;
import com.quadavio.sdk.utils.FastActionDetector;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;
import com.quadavio.sdk.utils.TimeUtil;
import com.quadavio.sdk.weixin.BaseWXActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;

public class PrePayActivity extends BaseActivity
{
    /**
     * Used only by the unsupported-payment-type log in the click listener; the other logs in this
     * class pass their own tags.
     */
    private static final String TAG = "HG_PAYGROUP";

    private static final int THREAD_WAIT_INTERVAL = 60;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed. A newer instance created before an older one is destroyed therefore keeps its
     * reference. Both Alipay-based flows pass it as the Context for isAliPayInstalled.
     */
    private static volatile PrePayActivity s_instance;

    // views
    private RadioButton m_wechatPayBtn;
    private RadioButton m_alipayPayBtn;
    private RadioButton m_huabeiPayBtn;

    private ImageView m_wechatPayIcon;
    private ImageView m_alipayIcon;
    private ImageView m_huabeiPayIcon;

    private TextView m_wechatPayTV;
    private TextView m_alipayTV;
    private TextView m_huabeiPayTV;

    /**
     * Flag images mark the chosen method. selectPayType gives exactly one of them ITEM_SELECT_YES,
     * and _initViews starts with only the Alipay flag set.
     */
    private ImageView m_wechatPayFlag;
    private ImageView m_alipayPayFlag;
    private ImageView m_huabeiPayFlag;

    // state: 1 wechat, 2 alipay, 3 huabei
    private int m_payType = Consts.PAYMENT_TYPE_ALIPAY;

    private class ConfirmOrderPolling extends HGCallbacks.Polling
    {
        private JSONObject m_request;

        public ConfirmOrderPolling(JSONObject request)
        {
            m_request = request;
        }

        public boolean checkShouldContinue(String response)
        {
            boolean shouldContinue = true;
            try
            {
                JSONObject json = new JSONObject(response);
                int status = json.getInt("status");
                if (status == Consts.CONFIRM_ORDER_RESULT_NOT_YET)
                {
                    shouldContinue = true;
                }
                else
                {
                    shouldContinue = false;
                }
            }
            catch (Exception e)
            {
                String errInfo = TextUtils.formatSafe("Confirm order failed with body:%s", response);
                Log.e("ConfirmOrder", errInfo);
                shouldContinue = false;
            }

            return shouldContinue;
        }

        public void onFail(String errInfo)
        {
            _notifyConfirmPayError(Res.getString(Res.string.HG_CONFIRM_PAY_FAILED), errInfo);
        }

        public JSONObject onRequest()
        {
            return m_request;
        }

        public void onSucceed(String response)
        {
            boolean isSuc = false;
            int status = -1;
            try
            {
                JSONObject json = new JSONObject(response);
                status = json.getInt("status");
                if (status == Consts.CONFIRM_ORDER_RESULT_SUC) // status:0为充值成功
                {
                    isSuc = true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (isSuc)
            {
                _notifyConfirmPaySuc(true);
            }
            else
            {
                String format = Res.getString(Res.string.HG_CONFIRM_PAY_ERROR);
                _notifyConfirmPayError(TextUtils.formatSafe(format, status), null);
            }
        }

        public void onTimeout()
        {
            _notifyConfirmPaySuc(false);
        }
    }

    /**
     * Builds the Alipay confirmation request from HGSDK's token, version and order id, plus the
     * raw Alipay result string. resultStatus is 0 when AliPayResult reported an ensured success
     * and 1 otherwise. For example, CheckEnsuredSuc true gives resultStatus 0. A failing put is
     * only printed, so a partly filled request is still sent.
     */
    private void _CheckAlipayPayResult(String resultStatus, boolean isNetworkSuc)
    {
        String url = HGSDK.getInstance().confirmAlipayUrl();
        JSONObject request = new JSONObject();
        try
        {
            request.put("token", HGSDK.getInstance().payInput().token);
            request.put("version", HGSDK.version());
            request.put("orderId", HGSDK.getInstance().getOrderId());

            request.put("result", resultStatus);
            request.put("resultStatus", (isNetworkSuc ? 0 : 1));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        _confirmOrderService(url, request);
    }

    /**
     * Reached only after WeChat reports WEI_PAY_RESULT_SUCCESS, so resultStatus is fixed at 0 and
     * no result string is sent.
     */
    private void _CheckWechatPayResult()
    {
        String url = HGSDK.getInstance().confirmWechatUrl();
        JSONObject request = new JSONObject();
        try
        {
            request.put("token", HGSDK.getInstance().payInput().token);
            request.put("version", HGSDK.version());
            request.put("orderId", HGSDK.getInstance().getOrderId());

            request.put("resultStatus", 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        _confirmOrderService(url, request);
    }

    /**
     * Reports USER_CANCELED to HGSDK but does not close the activity. The result handlers call
     * finish first, and onBackPressed relies on its base call for that.
     */
    private void _cancelPayment()
    {
        HGError err = new HGError();
        err.type = HGError.Type.USER_CANCELED;
        err.info = Res.getString(Res.string.HG_PAY_USER_CANCELED);
        HGSDK.getInstance().notifyPaymentFail(err);
    }

    /**
     * Returns null when the response parses and has no "err" key, or when "err" is empty; callers
     * treat null as success. A non-empty "err" is formatted into HG_CREATE_ORDER_SERVICE_ERROR:
     * {"err":"5"} gives that message with "5". A body that is not JSON yields the code "-1".
     */
    private String _checkCreateOrderResult(String response)
    {
        String errorMsg = null;
        try
        {
            JSONObject json = new JSONObject(response);
            if (json.has("err"))
            {
                errorMsg = json.getString("err");
            }
        }
        catch (Exception e)
        {
            String errInfo = TextUtils.formatSafe("Create order service failed with content:%s", response);
            Log.e("HGSDK", errInfo);

            errorMsg = "-1";
        }

        String errInfo = null;
        if (!TextUtils.isNullOrEmpty(errorMsg))
        {
            String format = Res.getString(Res.string.HG_CREATE_ORDER_SERVICE_ERROR);
            errInfo = TextUtils.formatSafe(format, errorMsg);
        }
        return errInfo;
    }

    /**
     * One handler serves both the polling and the single-request path, so the two share the same
     * status rules. Status CONFIRM_ORDER_RESULT_SUC reports success true. NOT_YET reports success
     * false, meaning the server has not confirmed yet. Any other status, or a body that fails to
     * parse, shows the confirm-error alert. For example, a body without "status" leaves status at
     * -1 and formats -1 into HG_CONFIRM_PAY_ERROR.
     */
    private void _confirmOrderService(String url, final JSONObject request)
    {
        HGCallbacks.Network handler = new HGCallbacks.Network()
        {
            public void onFail(String errInfo, boolean isTimeout)
            {
                // A timeout is reported like an unconfirmed order (success false), not as an
                // error. Other network failures show an alert before reporting INTERNAL_ERROR.
                if (isTimeout)
                    _notifyConfirmPaySuc(false);
                else
                    _notifyConfirmPayError(Res.getString(Res.string.HG_CONFIRM_PAY_FAILED), errInfo);
            }

            public JSONObject onRequest()
            {
                return request;
            }

            // Polling asks again while the order is still unconfirmed (status 2).
            public boolean checkShouldContinue(String response)
            {
                try
                {
                    // Any parse failure or missing "status" returns false.
                    return new JSONObject(response).getInt("status") == Consts.CONFIRM_ORDER_RESULT_NOT_YET;
                }
                catch (Exception e)
                {
                    return false;
                }
            }

            public void onSucceed(String response)
            {
                boolean isSuc = false;
                boolean isNotConfirmedYet = false;
                int status = -1;
                try
                {
                    JSONObject json = new JSONObject(response);
                    status = json.getInt("status");
                    if (status == Consts.CONFIRM_ORDER_RESULT_SUC) // status:0为充值成功
                    {
                        isSuc = true;
                    }
                    else if (status == Consts.CONFIRM_ORDER_RESULT_NOT_YET)
                    {
                        isNotConfirmedYet = true;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                if (isSuc)
                {
                    _notifyConfirmPaySuc(true);
                }
                else if (isNotConfirmedYet)
                {
                    _notifyConfirmPaySuc(false);
                }
                else
                {
                    String format = Res.getString(Res.string.HG_CONFIRM_PAY_ERROR);
                    _notifyConfirmPayError(TextUtils.formatSafe(format, status), null);
                }
            }
        };

        // HGSDK's hasPolling flag picks between sendPollingService and sendService; the handler is
        // identical for both.
        if (HGSDK.getInstance().hasPolling())
        {
            sendPollingService(url, handler);
        }
        else
        {
            sendService(url, handler);
        }
    }

    /**
     * Handles results from ALIPAY, HUABEI and PAGEPAY payments, as routed by onResume. A result
     * that needs confirmation goes to the server with its result string and ensured-success flag.
     * A user cancel closes the activity and reports USER_CANCELED. Anything else formats Alipay's
     * resultStatus into HG_ALIPAY_INTERNAL_ERROR and reports it as a failure.
     */
    private void _handleAlipayResult(AliPayResult result)
    {
        if (HGSDK.getInstance().isDebug())
        {
            Log.d("HGSDK", TextUtils.formatSafe("Pay result from alipay:%s", result.toString()));
        }

        if (result.CheckIfNeedConfirmOrder())
        {
            _CheckAlipayPayResult(result.getResult(), result.CheckEnsuredSuc());
        }
        else if (result.CheckIfUserCancel())
        {
            // Finish runs before the cancel report, so the chooser is already closing when HGSDK
            // is notified.
            finish();
            _cancelPayment();
        }
        else
        {
            String format = Res.getString(Res.string.HG_ALIPAY_INTERNAL_ERROR);
            String resStatus = result.getResultStatus();
            _notifyCreateOrderOrPayFailed(TextUtils.formatSafe(format, resStatus));
        }
    }

    /**
     * WeChat result codes map to three outcomes: cancel is reported as a user cancel, success goes
     * to server confirmation, and every other code becomes HG_WECHAT_PAY_FAILED_WITH_ERROR.
     */
    private void _handleWechatResult(int errorCode)
    {
        switch (errorCode)
        {
            case BaseWXActivity.WEI_PAY_RESULT_CANCEL: // user canceled
                finish();
                _cancelPayment();
                break;

            case BaseWXActivity.WEI_PAY_RESULT_SUCCESS: // ok
                _CheckWechatPayResult();
                break;

            default:
                _notifyCreateOrderOrPayFailed(Res.getString(Res.string.HG_WECHAT_PAY_FAILED_WITH_ERROR));
                break;
        }
    }

    private void _initViews(Boolean hideHuabei)
    {
        Window window = getWindow();
        // The fullscreen flag is added before setContentView, so the panel is laid out full screen
        // from the start.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Res.layout.PANEL_PREPAY);

        // Both buttons share one listener, which tells them apart by view id.
        findViewById(Res.id.BTN_PAYMENT_SELECT).setOnClickListener(m_buttonListeners);
        findViewById(Res.id.BTN_PAYMENT_CANCEL).setOnClickListener(m_buttonListeners);

        RadioGroup radioGroup = (RadioGroup) findViewById(Res.id.BTN_PAYMENT_GROUP);
        m_wechatPayBtn = (RadioButton) findViewById(Res.id.BTN_WECHAT);
        m_alipayPayBtn = (RadioButton) findViewById(Res.id.BTN_ALIPAY);
        m_huabeiPayBtn = (RadioButton) findViewById(Res.id.BTN_HUABEI);

        m_wechatPayIcon = (ImageView) findViewById(Res.id.IV_ICON_WECHAT);
        m_alipayIcon = (ImageView) findViewById(Res.id.IV_ICON_ALIPAY);
        m_huabeiPayIcon = (ImageView) findViewById(Res.id.IV_ICON_HUABEI);

        m_wechatPayTV = (TextView) findViewById(Res.id.TV_WECHAT);
        m_alipayTV = (TextView) findViewById(Res.id.TV_ALIPAY);
        m_huabeiPayTV = (TextView) findViewById(Res.id.TV_HUABEI);

        m_wechatPayFlag = (ImageView) findViewById(Res.id.FLAG_WECHAT);
        m_alipayPayFlag = (ImageView) findViewById(Res.id.FLAG_ALIPAY);
        m_huabeiPayFlag = (ImageView) findViewById(Res.id.FLAG_HUABEI);

        // Selection changes go through selectPayType, which keeps m_payType and the flag images in
        // step.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup radioGroup, int id)
            {
                PrePayActivity.this.selectPayType(id);
            }
        });

        /* default alipay */
        m_payType = Consts.PAYMENT_TYPE_ALIPAY;
        // The default m_payType must match the one flag drawn as selected, otherwise the panel
        // would show a different method from the one paid with.
        m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));


        // 隐藏花呗
        if (hideHuabei)
        {
            // All four Huabei views are hidden together. m_payType stays Alipay, so a hidden
            // method is never the default.
            m_huabeiPayBtn.setVisibility(View.GONE);
            m_huabeiPayIcon.setVisibility(View.GONE);
            m_huabeiPayTV.setVisibility(View.GONE);
            m_huabeiPayFlag.setVisibility(View.GONE);
        }
    }

    /**
     * The activity stays open while alertInfo is shown. Finishing and reporting INTERNAL_ERROR
     * happen only when alert runs the Runnable. alertInfo is the message shown to the user, and
     * errorInfo is what gets reported; it is null for bad-status cases.
     */
    private void _notifyConfirmPayError(String alertInfo, final String errorInfo)
    {
        alert(alertInfo, new Runnable()
        {
            @Override
            public void run()
            {
                PrePayActivity.this.finish();

                HGError err = new HGError();
                err.type = HGError.Type.INTERNAL_ERROR;
                err.info = errorInfo;
                HGSDK.getInstance().notifyPaymentFail(err);
            }
        });
    }

    /**
     * isSuc false means the order is still unconfirmed or confirmation timed out; real failures go
     * through the error paths instead.
     */
    private void _notifyConfirmPaySuc(boolean isSuc)
    {
        PrePayActivity.this.finish();
        HGSDK.getInstance().notifyPaymentSucceed(isSuc);
    }

    /**
     * Closes the activity and reports INTERNAL_ERROR right away, with no alert. It serves both
     * create-order failures and failed payment results.
     */
    private void _notifyCreateOrderOrPayFailed(String errorInfo)
    {
        finish();
        HGError err = new HGError();
        err.type = HGError.Type.INTERNAL_ERROR;
        err.info = errorInfo;
        HGSDK.getInstance().notifyPaymentFail(err);
    }

    /**
     * Creates an Alipay order. pcredit 0 is what separates this request from the Huabei request,
     * which sends 1. Without the Alipay app, pagePay 1 and a return URL are added. The response
     * must carry both "qs" and "pagePay"; a missing key gives
     * HG_ALIPAY_PAY_CREATE_ORDER_RESPONSE_ERROR.
     */
    private void _payViaAlipay()
    {
        sendService(HGSDK.getInstance().payAlipayUrl(), new HGCallbacks.Network()
        {
            public void onFail(String errInfo, boolean isTimeout)
            {
                _notifyCreateOrderOrPayFailed(errInfo);
            }

            public JSONObject onRequest()
            {
                JSONObject request = new JSONObject();
                HGModels.PayInput input = HGSDK.getInstance().payInput();
                try
                {
                    request.put("token", input.token);
                    request.put("version", HGSDK.version());
                    request.put("orderId", input.orderId);
                    request.put("time", TimeUtil.timestamp());
                    request.put("pcredit", 0);

                    // Install state is checked when the request is built, so the app can be
                    // installed or removed after the chooser opens and still be picked up.
                    if (!isAliPayInstalled(s_instance)) {
                        request.put("pagePay", 1);
                        request.put("returnUrl", HGSDK.getInstance().pagePayReturnUrl());
                    }

                    // The signature covers only the fields already put, so it has to be computed
                    // after every other field and added last.
                    String sign = TextUtils.genRequestSign(request);
                    request.put("sign", sign);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return request;
            }

            public void onSucceed(String response)
            {
                String errInfo = _checkCreateOrderResult(response);
                if (!TextUtils.isNullOrEmpty(errInfo))
                {
                    _notifyCreateOrderOrPayFailed(errInfo);
                    return;
                }

                boolean suc = false;
                String payInfo = null;
                boolean isPagePay = false;

                try
                {
                    JSONObject json = new JSONObject(response);
                    payInfo = json.getString("qs");
                    // getBoolean throws when "pagePay" is absent, so such a response fails the
                    // whole order, not only the page-pay choice.
                    isPagePay = json.getBoolean("pagePay");
                    suc = true;
                }
                catch (Exception e)
                {
                    String logInfo = String.format("Pay failed with order response:%s", response);
                    Log.e("HGSDK", logInfo);
                    e.printStackTrace();
                }

                if (suc)
                {
                    BridgeContext.Input input = new BridgeContext.Input();
                    input.payType = BridgeContext.PayType.ALIPAY;
                    // A server answer of pagePay true switches the bridge to PAGEPAY. onResume
                    // still sends its result through the Alipay handler.
                    if (isPagePay) {
                        input.payType = BridgeContext.PayType.PAGEPAY;
                    }

                    input.alipayOrderInfo = payInfo;
                    // The bridge input and isPaying reset are written before BridgeActivity
                    // starts, because that activity is the next reader of BridgeContext.
                    BridgeContext.getInstance().input = input;
                    BridgeContext.getInstance().isPaying = false;
                    _startBridgeActivity();
                }
                else
                {
                    _notifyCreateOrderOrPayFailed(Res.getString(Res.string.HG_ALIPAY_PAY_CREATE_ORDER_RESPONSE_ERROR));
                }
            }
        });
    }

    /**
     * Huabei has no page-pay fallback. Without the Alipay app it shows a toast and returns,
     * leaving the chooser open and reporting nothing to HGSDK.
     */
    private void _payViaHuabei()
    {
        if (!isAliPayInstalled(s_instance)) {
            Toast.makeText(s_instance, "未安装支付宝客户端，无法使用花呗支付", Toast.LENGTH_LONG).show();
            return;
        }

        sendService(HGSDK.getInstance().payHuabeiUrl(), new HGCallbacks.Network()
        {
            public void onFail(String errInfo, boolean isTimeout)
            {
                _notifyCreateOrderOrPayFailed(errInfo);
            }

            public JSONObject onRequest()
            {
                JSONObject request = new JSONObject();
                HGModels.PayInput input = HGSDK.getInstance().payInput();
                try
                {
                    request.put("token", input.token);
                    request.put("version", HGSDK.version());
                    request.put("orderId", input.orderId);
                    request.put("time", TimeUtil.timestamp());
                    // pcredit 1 marks this order for Huabei instead of plain Alipay.
                    request.put("pcredit", 1);

                    String sign = TextUtils.genRequestSign(request);
                    request.put("sign", sign);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return request;
            }

            public void onSucceed(String response)
            {
                String errInfo = _checkCreateOrderResult(response);
                if (!TextUtils.isNullOrEmpty(errInfo))
                {
                    _notifyCreateOrderOrPayFailed(errInfo);
                    return;
                }

                boolean suc = false;
                String payInfo = null;
                try
                {
                    JSONObject json = new JSONObject(response);
                    // Only the "qs" order string is required here; a missing key gives
                    // HG_HUABEI_PAY_CREATE_ORDER_RESPONSE_ERROR.
                    payInfo = json.getString("qs");
                    suc = true;
                }
                catch (Exception e)
                {
                    String logInfo = String.format("Pay failed with order response:%s", response);
                    Log.e("HGSDK", logInfo);
                    e.printStackTrace();
                }

                if (suc)
                {
                    BridgeContext.Input input = new BridgeContext.Input();
                    input.payType = BridgeContext.PayType.HUABEI;

                    input.huabeiOrderInfo = payInfo;
                    BridgeContext.getInstance().input = input;
                    BridgeContext.getInstance().isPaying = false;
                    _startBridgeActivity();
                }
                else
                {
                    _notifyCreateOrderOrPayFailed(Res.getString(Res.string.HG_HUABEI_PAY_CREATE_ORDER_RESPONSE_ERROR));
                }
            }
        });
    }

    /**
     * Creates a WeChat Pay order after two local checks; either failure shows a toast and keeps
     * the chooser open without reporting to HGSDK. The response's "requestObj" must hold all seven
     * string fields copied into PayReq. Any missing one gives
     * HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR.
     */
    private void _payViaWechat()
    {
        IWXAPI wxapi = HGSDK.getInstance().getWXAPI();
        if (!wxapi.isWXAppInstalled())
        {
            Toast.makeText(this, Res.getString(Res.string.HG_WECHAT_NOT_INSTALLED), Toast.LENGTH_LONG).show();
            return;
        }

        // A supported-API value below this minimum counts as an installed WeChat that cannot pay.
        if (wxapi.getWXAppSupportAPI() < 0x22000001)
        {
            Toast.makeText(this, Res.getString(Res.string.HG_WECHAT_NOT_SUPPORTED), Toast.LENGTH_LONG).show();
            return;
        }

        sendService(HGSDK.getInstance().payWechatUrl(), new HGCallbacks.Network()
        {
            public void onFail(String errInfo, boolean isTimeout)
            {
                _notifyCreateOrderOrPayFailed(errInfo);
            }

            public JSONObject onRequest()
            {
                JSONObject request = new JSONObject();
                HGModels.PayInput input = HGSDK.getInstance().payInput();
                try
                {
                    request.put("token", input.token);
                    request.put("version", HGSDK.version());
                    request.put("orderId", input.orderId);
                    request.put("time", TimeUtil.timestamp());

                    // As in the other create-order requests, the signature is computed last over
                    // the fields put so far.
                    String sign = TextUtils.genRequestSign(request);
                    request.put("sign", sign);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                return request;
            }

            public void onSucceed(String response)
            {
                String errInfo = _checkCreateOrderResult(response);
                if (!TextUtils.isNullOrEmpty(errInfo))
                {
                    _notifyCreateOrderOrPayFailed(errInfo);
                    return;
                }

                boolean suc = false;
                PayReq req = new PayReq();
                try
                {
                    JSONObject top = new JSONObject(response);
                    JSONObject requestObj = top.getJSONObject("requestObj");
                    req.appId = requestObj.getString("appid");
                    req.partnerId = requestObj.getString("partnerid");
                    req.prepayId = requestObj.getString("prepayid");
                    req.packageValue = requestObj.getString("package");
                    req.nonceStr = requestObj.getString("noncestr");
                    req.timeStamp = requestObj.getString("timestamp");
                    req.sign = requestObj.getString("sign");
                    suc = true;
                }
                catch (Exception e)
                {
                    String logInfo = String.format("Pay failed with order response:%s", response);
                    Log.e("HGSDK", logInfo);
                    e.printStackTrace();
                }

                if (suc)
                {
                    BridgeContext.Input input = new BridgeContext.Input();
                    input.payType = BridgeContext.PayType.WECHAT;

                    input.wechatPayReq = req;
                    BridgeContext.getInstance().input = input;
                    BridgeContext.getInstance().isPaying = false;
                    _startBridgeActivity();
                }
                else
                {
                    _notifyCreateOrderOrPayFailed(Res.getString(Res.string.HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR));
                }
            }
        });
    }

    /**
     * This activity stays on the back stack, so its onResume runs again when BridgeActivity
     * closes; that is where the payment result is picked up.
     */
    private void _startBridgeActivity()
    {
        Intent intent = new Intent();
        intent.setClass(this, BridgeActivity.class);
        startActivity(intent);
        // Fades the bridge in while this panel stays in place; finish plays the matching fade out.
        overridePendingTransition(Res.anim.ACT_FADE_IN, Res.anim.ACT_STAY);
    }

    /**
     * Resolves an intent for the alipays scheme URI. A non-null component means some installed
     * activity can handle that scheme, which the code treats as the Alipay app being installed.
     */
    private boolean isAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * A click for which FastActionDetector.isFastAction returns true is dropped before either
     * button is handled. Select dispatches on m_payType; an unknown type is only logged.
     */
    private View.OnClickListener m_buttonListeners = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            int id = view.getId();
            if (FastActionDetector.isFastAction())
                return;

            if (id == Res.id.BTN_PAYMENT_SELECT)
            {
                switch (m_payType)
                {
                    case Consts.PAYMENT_TYPE_ALIPAY:
                        _payViaAlipay();
                        break;

                    case Consts.PAYMENT_TYPE_WECHAT:
                        _payViaWechat();
                        break;

                    case Consts.PAYMENT_TYPE_HUABEI:
                        _payViaHuabei();
                        break;
                    default:
                        Log.e(TAG, "unsupported payment type");
                        break;
                }
            }
            else if (id == Res.id.BTN_PAYMENT_CANCEL)
            {
                // Cancel goes through onBackPressed, so it reports a user cancel exactly like the
                // back key.
                onBackPressed();
            }
        }
    };

    /**
     * The radio group also fires for a button being unchecked, so each branch acts only when its
     * own button is checked. It then sets m_payType and marks only that method's flag as selected.
     */
    private void selectPayType(int id)
    {
        if (id == Res.id.BTN_WECHAT)
        {
            if (m_wechatPayBtn.isChecked())
            {
                m_payType = Consts.PAYMENT_TYPE_WECHAT;
                m_wechatPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));
                m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
                m_huabeiPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
            }
        }
        else if (id == Res.id.BTN_ALIPAY)
        {
            if (m_alipayPayBtn.isChecked())
            {
                m_payType = Consts.PAYMENT_TYPE_ALIPAY;
                m_wechatPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
                m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));
                m_huabeiPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
            }
        }
        else if (id == Res.id.BTN_HUABEI)
        {
            if (m_huabeiPayBtn.isChecked())
            {
                m_payType = Consts.PAYMENT_TYPE_HUABEI;
                m_wechatPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
                m_alipayPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_NO));
                m_huabeiPayFlag.setImageDrawable(getResources().getDrawable(Res.draw.ITEM_SELECT_YES));
            }
        }
    }

    /**
     * Every close, including those from the result handlers, plays the stay and fade-out
     * transition.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(Res.anim.ACT_STAY, Res.anim.ACT_FADE_OUT);
    }

    /**
     * The cancel is reported after the base back handling, so it covers both the back key and the
     * cancel button.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        _cancelPayment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // s_instance is set before anything else, so the install check has a Context once the
        // chooser is shown.
        s_instance = this;
        // BridgeContext is reset before the first onResume reads its output, so a result left from
        // an earlier payment is not handled again here.
        BridgeContext.Reset();
        super.onCreate(savedInstanceState);
        Res.initIfNot(getApplicationContext());

        Intent intent = getIntent();
        String identityType = intent.getStringExtra(HGSDK.getInstance().HG_PAYMENT_IDENTITY_KEY);
        Boolean hideHuabei = false;
        // Only an identity extra equal to "minor", in any letter case, hides Huabei; a missing
        // extra leaves it shown.
        if (identityType != null && identityType.equalsIgnoreCase("minor")) {
            hideHuabei = true;
        }

        _initViews(hideHuabei);
    }

    @Override
    protected void onDestroy()
    {
        if (s_instance == this)
        {
            s_instance = null;
        }
        super.onDestroy();
        // HGSDK is told the chooser closed on every destroy, whatever the payment outcome was.
        HGSDK.getInstance().notifyPrePayActivityClosed();
    }

    /**
     * onResume runs both on first show and on return from BridgeActivity. Clearing isPayFinished
     * before dispatch keeps a later resume from handling the same result twice. A finished payment
     * of any type other than the four listed only clears the flag.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        BridgeContext ctx = BridgeContext.getInstance();
        if (ctx.output.isPayFinished)
        {
            ctx.output.isPayFinished = false;
            if (ctx.input.payType == BridgeContext.PayType.ALIPAY ||
                    ctx.input.payType == BridgeContext.PayType.HUABEI ||
                    ctx.input.payType == BridgeContext.PayType.PAGEPAY)
            {
                _handleAlipayResult(ctx.output.alipayResult);
            }
            else if (ctx.input.payType == BridgeContext.PayType.WECHAT)
            {
                _handleWechatResult(ctx.output.wechatResultCode);
            }
        }
    }
}
