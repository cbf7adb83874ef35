/*
 * Launches one payment for the pay type stored in the BridgeContext singleton and records its
 * outcome in bridge.output before finishing. onStart calls _tryTriggerPay, which uses
 * bridge.isPaying so the launch happens only once even though onStart repeats. Alipay and Huabei
 * results come back from PayTask on a worker thread through AlipayHandler. WeChat and page-pay
 * results arrive as broadcasts to receivers that are registered in onCreate and removed in
 * onDestroy. Once the activity is paused, a retry panel and a cancel panel become visible, and
 * their buttons feed a synthetic success or cancel result into the same paths a real result takes.
 */
package com.quadavio.sdk.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.quadavio.sdk.BridgeContext;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.alipay.AliPayResult;
import com.quadavio.sdk.utils.FastActionDetector;
import com.quadavio.sdk.utils.Res;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends BaseActivity {
    /**
     * The page-pay result arrives in the "result" extra. A value equal to RESULT_STATUS_CANCEL
     * keeps the activity open with both panels visible; any other value is recorded through
     * _confirmAlipay as RESULT_STATUS_SUC.
     */
    private BroadcastReceiver m_AliPayPagePayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object resultStatus = intent.getExtras().get("result");
            if (resultStatus.equals(RESULT_STATUS_CANCEL)) {
                BridgeActivity.this.m_payRetryLl.setVisibility(View.VISIBLE);
                BridgeActivity.this.m_payCancelLl.setVisibility(View.VISIBLE);
                return;
            }
            BridgeActivity.this._confirmAlipay();
        }
    };
    /**
     * Clicks for which FastActionDetector.isFastAction() returns true are dropped; SELECT confirms
     * and CANCEL cancels for the current pay type.
     */
    private View.OnClickListener m_buttonListeners = new View.OnClickListener() {
        public void onClick(View view) {
            final int id = view.getId();
            if (!FastActionDetector.isFastAction()) {
                if (id == Res.id.BTN_PAYMENT_RETRY_SELECT) {
                    _NotifyPayConfirm();
                } else if (id == Res.id.BTN_PAYMENT_RETRY_CANCEL) {
                    _NotifyPayCancel();
                }
            }
        }
    };
    private BroadcastReceiver m_weixinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getInt returns 0 when the key is absent, the same value as
            // WEI_PAY_RESULT_SUCCESS. The code is stored unchanged and the activity finishes.
            int errCode = intent.getExtras().getInt(WEI_PAY_RESULT_CODE_KEY);
            BridgeContext bridge = BridgeContext.getInstance();
            bridge.output.isPayFinished = true;
            bridge.output.wechatResultCode = errCode;
            finish();
        }
    };
    private LinearLayout m_payCancelLl;
    private LinearLayout m_payRetryLl;

    /**
     * PAGEPAY shares the Alipay path. A pay type that matches none of the branches leaves the
     * activity as it is.
     */
    private void _NotifyPayCancel() {
        BridgeContext bridge = BridgeContext.getInstance();
        if (bridge.input.payType == BridgeContext.PayType.ALIPAY || bridge.input.payType == BridgeContext.PayType.PAGEPAY) {
            _cancelAlipay();
        } else
        if (bridge.input.payType == BridgeContext.PayType.HUABEI) {
            _cancelHuabei();
        } else
        if (bridge.input.payType == BridgeContext.PayType.WECHAT) {
            _cancelWeChat();
        }
    }

    private void _NotifyPayConfirm() {
        BridgeContext bridge = BridgeContext.getInstance();
        if (bridge.input.payType == BridgeContext.PayType.ALIPAY || bridge.input.payType == BridgeContext.PayType.PAGEPAY) {
            _confirmAlipay();
        } else
        if (bridge.input.payType == BridgeContext.PayType.HUABEI) {
            _confirmHuabei();
        } else
        if (bridge.input.payType == BridgeContext.PayType.WECHAT) {
            _confirmWeChat();
        }
    }

    /**
     * Builds a map whose resultStatus and result are the cancel status and whose memo is empty,
     * then hands it to AlipayHandler, the same route a real PayTask result takes. The handler is
     * created here on the UI thread, so its handleMessage runs there.
     */
    private void _cancelAlipay() {
        final AlipayHandler handler = new AlipayHandler(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RESULT_STATUS_CANCEL;
                Map<String, String> map = new HashMap<String, String>();
                map.put("resultStatus", result);
                map.put("result", result);
                map.put("memo", "");

                Message msg = new Message();
                // AlipayHandler does not read msg.what, so ALIPAY_SDK_PAY_FLAG and
                // HUABEI_SDK_PAY_FLAG are handled the same way.
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Same as _cancelAlipay, but the message is tagged HUABEI_SDK_PAY_FLAG.
     */
    private void _cancelHuabei() {
        final AlipayHandler handler = new AlipayHandler(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RESULT_STATUS_CANCEL;
                Map<String, String> map = new HashMap<String, String>();
                map.put("resultStatus", result);
                map.put("result", result);
                map.put("memo", "");

                Message msg = new Message();
                msg.what = HUABEI_SDK_PAY_FLAG;
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends the cancel code to this activity's own m_weixinReceiver, which records it and
     * finishes. Setting the package limits the broadcast to this app; with an empty package name
     * it goes out without that limit.
     */
    private void _cancelWeChat() {
        Intent intent = new Intent();
        intent.putExtra(WEI_PAY_RESULT_CODE_KEY, WEI_PAY_RESULT_CANCEL);
        intent.setAction(WEI_PAY_RESULT_ACTION);
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        sendBroadcast(intent);
    }

    /**
     * Mirror of _cancelAlipay, with RESULT_STATUS_SUC in place of the cancel status.
     */
    private void _confirmAlipay() {
        final AlipayHandler handler = new AlipayHandler(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RESULT_STATUS_SUC;
                Map<String, String> map = new HashMap<String, String>();
                map.put("resultStatus", result);
                map.put("result", result);
                map.put("memo", "");

                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void _confirmHuabei() {
        final AlipayHandler handler = new AlipayHandler(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = RESULT_STATUS_SUC;
                Map<String, String> map = new HashMap<String, String>();
                map.put("resultStatus", result);
                map.put("result", result);
                map.put("memo", "");

                Message msg = new Message();
                msg.what = HUABEI_SDK_PAY_FLAG;
                msg.obj = map;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Mirror of _cancelWeChat, with WEI_PAY_RESULT_SUCCESS in place of the cancel code.
     */
    private void _confirmWeChat() {
        Intent intent = new Intent();
        intent.putExtra(WEI_PAY_RESULT_CODE_KEY, WEI_PAY_RESULT_SUCCESS);
        intent.setAction(WEI_PAY_RESULT_ACTION);
        String packageName = getPackageName();
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        sendBroadcast(intent);
    }

    /**
     * Page pay runs in PagePayActivity, and its result comes back through m_AliPayPagePayReceiver.
     */
    private void _pagePay(){
        Intent intent = new Intent();
        intent.setClass(this, PagePayActivity.class);
        startActivity(intent);
    }

    /**
     * PayTask.payV2 blocks, so it runs on a new thread and its result map is posted back to
     * AlipayHandler. When HGSDK reports debug mode, a toast is shown and the order string is
     * logged.
     */
    private void _payViaAlipay() {
        final String orderInfo = BridgeContext.getInstance().input.alipayOrderInfo;
        if (HGSDK.getInstance().isDebug()) {
            Toast.makeText(this, "正在打开支付宝", Toast.LENGTH_SHORT).show();
            Log.d("HGSDK", com.quadavio.sdk.utils.TextUtils.formatSafe("Params to alipay:%s", orderInfo));
        }
        final AlipayHandler handler = new AlipayHandler(this);
        final Runnable paySrv = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BridgeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = ALIPAY_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(paySrv);
        payThread.start();
    }

    /**
     * Same flow as _payViaAlipay, but using huabeiOrderInfo and HUABEI_SDK_PAY_FLAG.
     */
    private void _payViaHuabei() {
        final String orderInfo = BridgeContext.getInstance().input.huabeiOrderInfo;
        if (HGSDK.getInstance().isDebug()) {
            Toast.makeText(this, "正在使用花呗", Toast.LENGTH_SHORT).show();
            Log.d("HGSDK", com.quadavio.sdk.utils.TextUtils.formatSafe("Params to huabei:%s", orderInfo));
        }
        final AlipayHandler handler = new AlipayHandler(this);
        final Runnable paySrv = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(BridgeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = HUABEI_SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(paySrv);
        payThread.start();
    }

    private void _payViaWechat() {
        BridgeContext bridge = BridgeContext.getInstance();
        // A true return only means the request was handed off; the result comes later as the
        // WEI_PAY_RESULT_ACTION broadcast. On false, the activity finishes with isPayFinished set
        // to false.
        boolean hasSent = HGSDK.getInstance().getWXAPI().sendReq(bridge.input.wechatPayReq);
        if (!hasSent) {
            Toast.makeText(this, Res.getString(Res.string.HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR), Toast.LENGTH_LONG).show();
            bridge.output.isPayFinished = false;
            finish();
        }
    }

    /**
     * onStart runs each time the activity returns to the foreground, so bridge.isPaying stops a
     * second launch, and nothing in this class sets it back to false. An unknown pay type finishes
     * at once without writing any output.
     */
    private void _tryTriggerPay() {
        final BridgeContext bridge = BridgeContext.getInstance();
        if (!bridge.isPaying) {
            bridge.isPaying = true;
            if (bridge.input.payType == BridgeContext.PayType.ALIPAY) {
                _payViaAlipay();
            } else
            if (bridge.input.payType == BridgeContext.PayType.HUABEI) {
                _payViaHuabei();
            } else
            if (bridge.input.payType == BridgeContext.PayType.WECHAT) {
                _payViaWechat();
            } else
            if (bridge.input.payType == BridgeContext.PayType.PAGEPAY){
                _pagePay();
            } else {
                finish();
            }
        }
    }

    private String getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        return rti != null ? rti.get(0).topActivity.toString() : null;
    }

    public void finish() {
        super.finish();
        // Called after super.finish() so the stay and fade-out animations apply to this close.
        overridePendingTransition(Res.anim.ACT_STAY, Res.anim.ACT_FADE_OUT);
    }

    /**
     * The back key does nothing here; the retry and cancel buttons are the user's manual way out.
     */
    public void onBackPressed() {
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered here, before onStart triggers the payment, so they are
        // already listening when a result broadcast is sent.
        IntentFilter weixinFilter = new IntentFilter();
        weixinFilter.addAction(WEI_PAY_RESULT_ACTION);
        this._registerLocalReceiver(this.m_weixinReceiver, weixinFilter);
        IntentFilter alipayFilter = new IntentFilter();
        alipayFilter.addAction(AliPayResult.PAGEPAY_RESULT_ACTION);
        this._registerLocalReceiver(this.m_AliPayPagePayReceiver, alipayFilter);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Res.layout.BRIDGE_LAYOUT);
        findViewById(Res.id.BTN_PAYMENT_RETRY_SELECT).setOnClickListener(this.m_buttonListeners);
        findViewById(Res.id.BTN_PAYMENT_RETRY_CANCEL).setOnClickListener(this.m_buttonListeners);
        this.m_payRetryLl = (LinearLayout) findViewById(Res.id.LL_PAYMENT_RETRY);
        this.m_payCancelLl = (LinearLayout) findViewById(Res.id.LL_PAYMENT_CANCEL);
        // The panels start hidden and appear only from onPause or from a cancelled page pay.
        m_payRetryLl.setVisibility(View.GONE);
        m_payCancelLl.setVisibility(View.GONE);
    }

    /**
     * On API 33 and later the receiver is registered as not exported, so other apps cannot deliver
     * to it; earlier releases take no such flag.
     */
    private void _registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    protected void onDestroy() {
        // Matches the two unconditional registrations in onCreate.
        this.unregisterReceiver(this.m_weixinReceiver);
        this.unregisterReceiver(this.m_AliPayPagePayReceiver);
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Opening the payment app pauses this activity, so when the user comes back the retry and
        // cancel panels are already showing.
        this.m_payRetryLl.setVisibility(View.VISIBLE);
        this.m_payCancelLl.setVisibility(View.VISIBLE);
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onStart() {
        super.onStart();
        this._tryTriggerPay();
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * The two flags tag messages to AlipayHandler; the status strings and codes below are what the
     * confirm and cancel paths put into synthetic results.
     */
    private static final int ALIPAY_SDK_PAY_FLAG = 1;
    private static final int HUABEI_SDK_PAY_FLAG = 2;
    private static final String RESULT_STATUS_CANCEL = "6001";
    private static final String RESULT_STATUS_SUC = "9000";
    private static final String WEI_PAY_RESULT_ACTION = "wei_pay";
    private static final int WEI_PAY_RESULT_CANCEL = -2;
    private static final String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";
    private static final int WEI_PAY_RESULT_SUCCESS = 0;

    /**
     * Static and holding the activity only weakly, so a queued message does not keep a destroyed
     * activity alive. It turns the result map into an AliPayResult, stores it in bridge.output
     * with isPayFinished set, and finishes the activity if it still exists. The output is written
     * even when the activity is gone.
     */
    private static class AlipayHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);

                BridgeContext bridge = BridgeContext.getInstance();
                bridge.output.isPayFinished = true;
                bridge.output.alipayResult = payResult;
                if (this.m_activity.get() != null) {
                    this.m_activity.get().finish();
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        AlipayHandler(BridgeActivity activity) {
            this.m_activity = new WeakReference<BridgeActivity>(activity);
        }

        private WeakReference<BridgeActivity> m_activity;
    }
}
