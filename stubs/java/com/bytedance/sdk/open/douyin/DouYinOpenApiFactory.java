/*
 * Stand-in of the Douyin open SDK (the other half is the Douyin app, which can't run here).
 * Douyin counts as installed when the package manager knows com.ss.android.ugc.aweme (a test
 * installs it through Robolectric's package manager), and then it can share. A share hands the
 * images to Douyin with an intent naming the game's entry activity, which Douyin answers.
 */
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.bytedance.sdk.open.douyin.api.IApiEventHandler;

public class DouYinOpenApiFactory {

    private static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";

    private static DouYinOpenConfig config;

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    public static DouYinOpenApi create(final Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean isAppInstalled() {
                try {
                    activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean isAppSupportShare() {
                return isAppInstalled();
            }

            @Override
            public boolean shareToContacts(ShareToContact.Request request) {
                if (config == null || !isAppInstalled()) {
                    return false;
                }
                activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(DOUYIN_PACKAGE)
                        .putExtra("clientKey", config.clientKey)
                        .putExtra("callerEntry", activity.getPackageName() + ".douyinapi.DouYinEntryActivity")
                        .putStringArrayListExtra("imagePaths", request.mMediaContent.mMediaObject.mImagePaths));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                if (intent == null || !intent.hasExtra(ShareToContact.Response.EXTRA_ERROR_CODE)) {
                    handler.onErrorIntent(intent);
                    return false;
                }
                handler.onResp(new ShareToContact.Response(intent.getIntExtra(ShareToContact.Response.EXTRA_ERROR_CODE, -1),
                        intent.getStringExtra(ShareToContact.Response.EXTRA_ERROR_MSG)));
                return true;
            }
        };
    }
}
