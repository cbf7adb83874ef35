/*
 * Runs one payment at a time through a lazily created shared instance. init must succeed first; it
 * stores the activity, the configuration and a main-thread handler. pay needs the IDLE state,
 * records the order, sign key, polling flag and callback, switches to PAYING and posts the launch
 * of PrePayActivity. The outcome comes back through notifyPaymentSucceed or notifyPaymentFail.
 * Both reset the state and BridgeContext and call the callback at most once.
 * notifyPrePayActivityClosed turns an exit with no reported outcome into a failure.
 */
package com.quadavio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quadavio.sdk.activity.PrePayActivity;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;
import com.quadavio.sdk.utils.TimeUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class HGSDK {
    // intent extra key for the extra data passed to PrePayActivity
    public final String HG_PAYMENT_IDENTITY_KEY = "hgsdk_payment_minor/adult_identity";

    // app id for wechat
    private String m_wechatAppId;
    // sign key
    private String m_signKey;
    // order id
    private String m_orderId;
    // payment info
    private HGModels.PayInput m_payInput;

    // 主活动
    private Activity m_context;
    private static HGSDK s_instance;
    /**
     * Set only when init gets a non-null activity; pay refuses to start until then.
     */
    private boolean m_isInited = false;
    private boolean m_isDebug;
    private HGModels.InitInput m_initInput = new HGModels.InitInput();
    private Handler m_mainHandler;
    // wechat
    private IWXAPI m_iwxapi;

    private State m_state = State.IDLE;
    private HGCallbacks.Pay m_payCallback = null;

    private boolean m_hasPolling = false;

    private HGSDK() {
    }

    public Context context() {
        return m_context;
    }
    /**
     * Created and registered on first use with the context and WeChat app id that init stores,
     * then reused, so init must run first.
     */
    public IWXAPI getWXAPI() {
        if (m_iwxapi == null) {
            m_iwxapi = WXAPIFactory.createWXAPI(context(), m_wechatAppId);
            m_iwxapi.registerApp(m_wechatAppId);
        }
        return m_iwxapi;
    }
    public String getAppKey() {
        return m_signKey;
    }
    public String getOrderId() { return m_orderId; }
    public HGModels.PayInput payInput() { return m_payInput; }
    public boolean hasPolling() { return m_hasPolling; }
    public boolean isDebug() { return m_isDebug; }

    public static HGSDK getInstance() {
        if (s_instance == null) {
            s_instance = new HGSDK();
        }
        return s_instance;
    }

    public static String version() {
        return "0.1.0";
    }


    //--------------------------  server urls

    public String payWechatUrl() {
        String url = m_initInput.serverUrl;
        if (TextUtils.isNullOrEmpty(url)) {
            return "";
        }
        // Adds a slash only when the base lacks one: bases "srv" and "srv/" both give
        // "srv/pay/createOrderWechat". A null or empty base gives an empty string.
        String format = url.endsWith("/") ? "%s%s" : "%s/%s";
        return String.format(format, url, "pay/createOrderWechat");
    }

    public String payAlipayUrl() {
        String url = m_initInput.serverUrl;
        if (TextUtils.isNullOrEmpty(url)) {
            return "";
        }
        String format = url.endsWith("/") ? "%s%s" : "%s/%s";
        return String.format(format, url, "pay/createOrderAlipay");
    }

    public String payHuabeiUrl() {
        String url = m_initInput.serverUrl;
        if (TextUtils.isNullOrEmpty(url)) {
            return "";
        }
        String format = url.endsWith("/") ? "%s%s" : "%s/%s";
        // Huabei orders use the same create endpoint as Alipay.
        return String.format(format, url, "pay/createOrderAlipay");
    }

    public String confirmWechatUrl() {
        String url = m_initInput.serverUrl;
        if (TextUtils.isNullOrEmpty(url)) {
            return "";
        }
        String format = url.endsWith("/") ? "%s%s" : "%s/%s";
        return String.format(format, url, "pay/confirmOrderWechat");
    }

    public String confirmAlipayUrl() {
        String url = m_initInput.serverUrl;
        if (TextUtils.isNullOrEmpty(url)) {
            return "";
        }
        String format = url.endsWith("/") ? "%s%s" : "%s/%s";
        return String.format(format, url, "pay/confirmOrderAlipay");
    }

    public String pagePayReturnUrl() {
        String url = m_initInput.serverUrl;
        if (TextUtils.isNullOrEmpty(url)) {
            return "";
        }
        String format = url.endsWith("/") ? "%s%s" : "%s/%s";
        return String.format(format, url, "pay/success");
    }

    //---------------------------- Server Urls

    /// 初始化
    /// param isDebug: 是否调试
    /// param context: 主Activity
    public void init(boolean isDebug, Activity context, HGModels.InitInput input) {
        // 初始化
        if (context == null) {
            // Returning here leaves m_isInited as it was, so a first init with no activity keeps
            // pay disabled.
            Log.e("HGSDK", "Init context shouldn't be null");
            return;
        }

        // Replaces the whole configuration, including any server URL set earlier by initServerUrl.
        // input must not be null, since its wechatAppId is read next.
        m_initInput = input;
        m_isDebug = isDebug;
        m_context = context;
        m_wechatAppId = input.wechatAppId;

        if (m_mainHandler == null) {
            m_mainHandler = new Handler(Looper.getMainLooper());
        }

        m_isInited = true;
    }

    public void initServerUrl(String serverUrl) {
        // A null or empty URL is ignored, so the previous base stays in effect.
        if (TextUtils.isNullOrEmpty(serverUrl)) {
            return;
        }
        if (m_initInput == null) {
            m_initInput = new HGModels.InitInput();
        }
        m_initInput.serverUrl = serverUrl;
    }

    /**
     * Detaches the pending callback and returns it, so a later notify call finds none and only
     * logs. The order fields and BridgeContext are cleared at the same time.
     */
    private HGCallbacks.Pay _ClearPayCache() {
        m_state = State.IDLE;

        HGCallbacks.Pay payCallback = m_payCallback;
        m_orderId = null;
        m_payCallback = null;
        m_payInput = null;

        BridgeContext.Reset();

        return payCallback;
    }

    private void _goToPrePay() {
        // The activity is started from the main thread. Res is initialised before its animation
        // ids are used for the transition.
        m_mainHandler.post(
            new Runnable() {
                @Override
                public void run() {
                    if (m_context != null) {
                        Intent intent = new Intent();
                        Res.initIfNot(m_context);
                        intent.setClass(m_context.getApplicationContext(), PrePayActivity.class);
                        intent.putExtra(HG_PAYMENT_IDENTITY_KEY, m_payInput.extraData);

                        m_context.startActivity(intent);
                        m_context.overridePendingTransition(Res.anim.ACT_FADE_IN, Res.anim.ACT_STAY);
                    } else {
                        Log.e("HGSDK", "no context");
                    }
                }
            }
        );
    }

    public void notifyPaymentSucceed(boolean isConfirmed) {
        HGModels.PayResult ret = new HGModels.PayResult();
        // The order id is read before _ClearPayCache nulls it, so outTradeNo carries the finished
        // order.
        ret.outTradeNo = getOrderId();
        ret.isConfirmed = isConfirmed;

        HGCallbacks.Pay cb = _ClearPayCache();
        if (cb != null) {
            cb.onSucceed(ret);
        } else {
            Log.e("HGSDK", "no callback available");
        }
    }

    public void notifyPaymentFail(HGError e) {
        HGCallbacks.Pay cb = _ClearPayCache();
        if (cb != null) {
            cb.onFail(e);
        } else {
            Log.e("HGSDK", "no callback available");
        }
    }

    /**
     * When init hasn't succeeded or another payment is still open, the call only logs, and the
     * callback is never called.
     */
    public void pay(HGModels.PayInput input, HGCallbacks.Pay callback) {
        if (!m_isInited) {
            Log.e("HGSDK", "not inited");
            return;
        }
        if (m_state != State.IDLE) {
            Log.e("HGSDK", "HGSDK is busy now");
            return;
        }

        // update server url
        initServerUrl(input.serverUrl);
        // sync base time with the payment timestamp
        TimeUtil.SyncBaseTime(input.timestamp);

        // State goes to PAYING before the launch is posted, so a second pay call in between is
        // refused.
        m_state = State.PAYING;
        m_payInput = input;
        m_payCallback = callback;
        m_orderId = input.orderId;
        m_signKey = input.signKey;
        // A null hasPolling counts as false.
        m_hasPolling = input.hasPolling != null && input.hasPolling;

        _goToPrePay();
    }

    //---------------------------  private members

    private enum State {
        IDLE,
        INITING,
        PAYING
    }

    /**
     * Reports a failure when PrePayActivity closes without an outcome. The check runs 30 ms later
     * on the main thread. If a result was already reported, m_payInput is null by then and nothing
     * happens. If BridgeContext still marks a payment underway, the failure is NONE with no
     * message; otherwise it is USER_CANCELED with the localised cancel text. Before init there is
     * no handler, and the call does nothing.
     */
    public void notifyPrePayActivityClosed() {
        if (m_mainHandler == null) {
            return;
        }
        m_mainHandler.postDelayed(
            new Runnable() {
                @Override
                public void run() {
                    if (m_payInput == null) {
                        return;
                    }

                    HGError error = new HGError();
                    BridgeContext ctx = BridgeContext.getInstance();
                    if (ctx != null && ctx.isPaying) {
                        error.type = HGError.Type.NONE;
                    } else {
                        error.type = HGError.Type.USER_CANCELED;
                        error.info = Res.getString(Res.string.HG_PAY_USER_CANCELED);
                    }
                    notifyPaymentFail(error);
                    Log.e("HGSDK", "unexpected exit of PrePayActivity");
                }
            },
            30L
        );
    }
}
