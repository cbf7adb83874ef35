/*
 * Receives the WeChat SDK's payment result intent, turns the response code into a message for the
 * pay manager's handler, and then closes. The intent arrives at creation, or through onNewIntent
 * when the activity is reused. In both cases the shared API instance from WeChatPayManager
 * dispatches it to onResp. onResp records the channel code and message on EventLogManager before
 * posting the result.
 */
package com.quadavio.platform.hgsdk.module.pay.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;

/**
 * “微信支付”的页面
 */
public class BaseWXPayActivity extends Activity implements IWXAPIEventHandler
{
	public static final int WEI_PAY_RESULT_SUCCESS = 0;
	public static final int WEI_PAY_RESULT_FAILED = -1;
	public static final int WEI_PAY_RESULT_CANCEL = -2;
	public static final int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI wxApi = WeChatPayManager.getInstance().getWxApi();
		// Without an API instance, or with an intent it does not handle, no answer comes: the
		// page closes.
		if (wxApi == null || !wxApi.handleIntent(this.getIntent(), this)) {
			finish();
		}
	}

	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this intent. With no API instance,
		// handleResult stays true, so the page stays open and shows no toast.
		setIntent(intent);
		IWXAPI wxApi = WeChatPayManager.getInstance().getWxApi();
		boolean handleResult = true;
		if (wxApi != null) {
			handleResult = wxApi.handleIntent(intent, this);
		}

		if (!handleResult) {
			ToastManager.show(BaseWXPayActivity.this, "支付结束");
			finish();
		}
	}

	@Override
	public void onReq(final BaseReq baseReq) {
		// 请求结果回调。
		// 微信支付请求不需要回调。
	}

	@Override
	public void onResp(final BaseResp resp) {
		// Codes map as 0 to 0 (success), -2 to 1 (cancel) and -1 to -1 (failed). Any other code,
		// including -3, maps to 80; for example, errCode -5 gives what 80.
		Message msg = new Message();
		HashMap<String, Object> tempMap = new HashMap<String, Object>();

		tempMap.put("channel_code", String.valueOf(resp.errCode));
		// channel_msg is added only for a non-empty errStr, so the map holds one or two entries.
		if (resp.errStr != null && !resp.errStr.equals("")) {
			tempMap.put("channel_msg", resp.errStr);
		}

		EventLogManager.getInstance().setPayTempProperty(tempMap);

		switch (resp.errCode) {
			case WEI_PAY_RESULT_SUCCESS:
				// 支付成功。
				msg.what = 0;
				break;
			case WEI_PAY_RESULT_CANCEL:
				// 支付取消。
				msg.what = 1;
				break;
			case WEI_PAY_RESULT_FAILED:
				// 支付失败。
				msg.what = -1;
				break;
			default:
				// 其它异常。
				msg.what = 80;
				break;
		}
		// With no handler registered, the result message is dropped, but the page still finishes.
		if (WeChatPayManager.getInstance().getHandler() != null) {
			WeChatPayManager.getInstance().getHandler().sendMessage(msg);
		}
		BaseWXPayActivity.this.finish();

	}
}
