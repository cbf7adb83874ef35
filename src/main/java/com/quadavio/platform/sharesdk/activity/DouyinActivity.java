/*
 * Receives the intent Douyin sends back after a share and hands it to the Douyin open API, which
 * calls onResp or onErrorIntent on this activity; either outcome is only logged here.
 */
package com.quadavio.platform.sharesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.IApiEventHandler;

/**
 * The activity Douyin answers a share with: it reads Douyin's result from the intent and finishes.
 */
public class DouyinActivity extends Activity implements IApiEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DouYinOpenApiFactory.create(this).handleIntent(getIntent(), this);
        // Finishing straight after handleIntent means the activity never stays on screen.
        finish();
    }

    @Override
    public void onResp(ShareToContact.Response response) {
        Log.d("HGSHARE", "douyin share result " + response.errorCode + " " + response.errorMsg);
    }

    @Override
    public void onErrorIntent(Intent intent) {
        Log.d("HGSHARE", "douyin intent without a result");
    }
}
