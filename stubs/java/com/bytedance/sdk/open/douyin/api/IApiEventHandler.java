/*
 * Stand-in of the Douyin open SDK's answer handler (the other half is the Douyin app, which can't
 * run here).
 */
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;

import com.bytedance.sdk.open.douyin.ShareToContact;

public interface IApiEventHandler {
    void onResp(ShareToContact.Response response);

    void onErrorIntent(Intent intent);
}
