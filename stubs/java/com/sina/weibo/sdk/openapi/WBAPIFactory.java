/*
 * Stand-in of the Weibo SDK (the other half is the Weibo app, which can't run here). Registering
 * completes on the main looper, as the SDK's asynchronous init does: it succeeds for a non-empty
 * app key. Weibo counts as installed when the package manager knows com.sina.weibo (a test
 * installs it through Robolectric's package manager); a share then hands the images to Weibo
 * with an intent.
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

public class WBAPIFactory {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;
            private boolean logger;

            @Override
            public void registerApp(Context registerContext, final AuthInfo info, final SdkListener listener) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.getAppKey() == null || info.getAppKey().isEmpty()) {
                            listener.onInitFailure(new IllegalArgumentException("no app key"));
                        } else {
                            authInfo = info;
                            listener.onInitSuccess();
                        }
                    }
                });
            }

            @Override
            public void setLoggerEnable(boolean enable) {
                logger = enable;
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                if (logger) {
                    Log.d("WeiboStandIn", "share " + message.multiImageObject.imageList);
                }
                activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(WEIBO_PACKAGE)
                        .setType("image/*").putExtra("appKey", authInfo.getAppKey())
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, message.multiImageObject.imageList)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        };
    }
}
