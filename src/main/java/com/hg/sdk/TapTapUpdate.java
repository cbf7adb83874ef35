/*
 * Exposes the TapTap update to U8SDK through IAPKUpdate. getData and taptapUpdate delegate to the
 * TapTapSDK singleton using the activity given to the constructor, and setData only logs.
 */
package com.hg.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.IAPKUpdate;

/*
	能力包:TapTap更新
 */
public class TapTapUpdate implements IAPKUpdate {
	private static final String TAG = "HG_TAPTAP_UPDATE";

	private Activity mContext = null;
	public TapTapUpdate(Activity context){
		Log.d(TAG, "Is here :: TapTapUpdate construction");
		this.mContext = context;
	}

	@Override
	public void setData(int key, String extra) {
		Log.e(TAG, "unsupported type of setData");
	}

	@Override
	public String getData(int key, String extra) {
		return TapTapSDK.getInstance().getData(key, extra);
	}

	private String[] SUPPORTED_METHODS = {"taptapUpdate"};

	@Override
	public boolean isSupportMethod(String methodName) {
		for(String method : SUPPORTED_METHODS){
			if(method.equals(methodName)){
				return true;
			}
		}
		return false;
	}

	/**
	 * TapTap 更新 API
	 */
	@Override
	public void taptapUpdate() {
		if(this.mContext != null){
			TapTapSDK.getInstance().taptapUpdate(this.mContext);
		}else{
			Log.e(TAG, "TapTap update failed with mContext is null");//TapTap更新失败，上下文为空
		}
	}
}
