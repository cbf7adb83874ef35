/*
 * Stand-in of the WeChat open SDK (com.tencent.mm.opensdk), whose other half is the WeChat app:
 * not available here. This is the IWXAPI that WXAPIFactory hands out, playing the WeChat app.
 * WeChat counts as installed when the package com.tencent.mm is, and its supported API level is
 * that package's version code. A PayReq opens the app's wxapi/WXPayEntryActivity with the
 * user's answer, as WeChat does: cancelled (-2) unless a test has called payNext (paid, 0),
 * as a PayResp naming the request's prepay order.
 * A SendMessageToWX.Req hands its image to WeChat with an intent.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.concurrent.atomic.AtomicBoolean;

public class WXApp implements IWXAPI {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String EXTRA_ERR_CODE = "_wxapi_standin_errcode";
    private static final String EXTRA_PREPAY_ID = "_wxapi_standin_prepayid";

    private static final AtomicBoolean PAY_NEXT = new AtomicBoolean();

    private final Context context;
    private String registeredAppId;

    WXApp(Context context) {
        this.context = context;
    }

    /** The user pays the next payment WeChat is asked for, instead of cancelling it. */
    public static void payNext() {
        PAY_NEXT.set(true);
    }

    private PackageInfo wechat() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        registeredAppId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return wechat() != null;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = wechat();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendMessageToWX.Req && registeredAppId != null && isWXAppInstalled()) {
            return share((SendMessageToWX.Req) req);
        }
        if (registeredAppId == null || !isWXAppInstalled() || !(req instanceof PayReq)
                || ((PayReq) req).prepayId == null || ((PayReq) req).prepayId.isEmpty()) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent answer = new Intent();
        answer.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
        answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        answer.putExtra(EXTRA_ERR_CODE, PAY_NEXT.getAndSet(false) ? 0 : -2);
        answer.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
        context.startActivity(answer);
        return true;
    }

    private boolean share(SendMessageToWX.Req req) {
        context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WECHAT_PACKAGE)
                .putExtra("appId", registeredAppId).putExtra("transaction", req.transaction)
                .putExtra("scene", req.scene)
                .putExtra("imagePath", ((WXImageObject) req.message.mediaObject).imagePath)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        if (intent.hasExtra(EXTRA_PREPAY_ID)) {
            PayResp payResp = new PayResp();
            payResp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            resp = payResp;
        }
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
