package com.quadavio.arknights.wxapi;

import android.content.Intent;

import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.module.pay.weixin.BaseWXPayActivity;
import com.quadavio.sdk.weixin.BaseWXActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Implement base Weixin payment interfaces.
 */
public class WXPayEntryActivity extends BaseWXActivity {

    /** The platform SDK's own payments go on to its result page; the older SDK's stay here. */
    @Override
    public void onResp(BaseResp resp) {
        if (WeChatPayManager.getInstance().isOwnPayment(resp)) {
            startActivity(new Intent(getIntent()).setClass(this, BaseWXPayActivity.class));
            finish();
        } else {
            super.onResp(resp);
        }
    }
}
