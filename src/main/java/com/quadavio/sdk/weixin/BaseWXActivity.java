/*
 * Receives the result of a WeChat payment and passes it on inside the app as a broadcast. onCreate
 * and onNewIntent hand the launching intent to the SDK's WeChat API object, which calls back
 * onResp with the response. onResp stores its error code in m_resultCode, broadcasts it under
 * WEI_PAY_RESULT_ACTION with the code under WEI_PAY_RESULT_CODE_KEY, then closes the activity. If
 * the API object rejects a new intent, a toast is shown and the activity closes.
 */
package com.quadavio.sdk.weixin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.activity.BaseActivity;
import com.quadavio.sdk.utils.Res;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class BaseWXActivity extends BaseActivity implements IWXAPIEventHandler {

	/** 获取微信支付结果广播Action **/
	public static final String WEI_PAY_RESULT_ACTION = "wei_pay";
	/** 从支付结果广播中获取微信支付结果的key **/
	public static final String WEI_PAY_RESULT_CODE_KEY = "wei_pay_result";

	/** 微信支付结果 - 成功 **/
	public static final int WEI_PAY_RESULT_SUCCESS = 0;
	/** 微信支付结果 - 取消 **/
	public static final int WEI_PAY_RESULT_CANCEL = -2;
	/** 微信支付结果 - 失败 **/
	public static final int WEI_PAY_RESULT_FAILED = -1;
	/** 微信支付结果 - 未知错误 **/
	public static final int WEI_PAY_RESULT_UNKNOWN_ERROR = -3;

	/**
	 * Last errCode received from WeChat; it stays at -3 until onResp sets it.
	 */
	private int m_resultCode = WEI_PAY_RESULT_UNKNOWN_ERROR;

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode is passed on unchanged, so values other than the four constants above reach the
		// receiver as they are.
		m_resultCode = resp.errCode;
		Log.d("BaseWXActivity", "response code from weixin:" + m_resultCode);
		_NotifyPayResult();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		HGSDK.getInstance().getWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return this intent rather than the one that
		// created the activity.
		setIntent(intent);
		// A false return means the API object did not take the intent, so the activity is closed
		// with an error toast instead of staying open.
		if (!HGSDK.getInstance().getWXAPI().handleIntent(intent, this)) {
			Toast.makeText(this, Res.getString(Res.string.HG_WECHAT_PAY_SDK_ERROR), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * 发送微信支付结果广播通知BridgeActivity关闭SDK支付界面
	 */
	private void _NotifyPayResult() {
		Intent i = new Intent();
		i.putExtra(WEI_PAY_RESULT_CODE_KEY, m_resultCode);
		i.setAction(WEI_PAY_RESULT_ACTION);
		String packageName = getPackageName();
		// Limiting the broadcast to the app's own package keeps it inside this app; the limit is
		// skipped when the package name is empty.
		if (!TextUtils.isEmpty(packageName)) {
			i.setPackage(packageName);
		}
		sendBroadcast(i);
	}
}
