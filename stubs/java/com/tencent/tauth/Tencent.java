/*
 * Stand-in of the QQ open SDK's entry point (the other half is the QQ app, which can't run
 * here), with the members the share code calls. QQ counts as installed when the package manager
 * knows com.tencent.mobileqq (a test installs it through Robolectric's package manager); a share
 * then hands the image to QQ with an intent, as the SDK does.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {

    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static boolean permissionGranted;

    private final String appId;
    private final String authority;

    private Tencent(String appId, String authority) {
        this.appId = appId;
        this.authority = authority;
    }

    /** The game's word that the user agreed to the SDK's privacy terms; nothing is shared before. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return appId == null || appId.isEmpty() ? null : new Tencent(appId, authority);
    }

    public static boolean isSupportShareToQQ(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Qzone is reached through the QQ app. */
    public static boolean isSupportPushToQZone(Context context) {
        return isSupportShareToQQ(context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "qq", params, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "qzone", params, listener);
    }

    /** QQ answers through the activity result when the user is done; until then nothing comes back. */
    private void send(Activity activity, String target, Bundle params, IUiListener listener) {
        if (!permissionGranted || !isSupportShareToQQ(activity)) {
            listener.onError(new UiError(-1, "QQ can't be reached", target));
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE)
                .putExtras(params).putExtra("target", target).putExtra("appId", appId)
                .putExtra("authority", authority).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
