/*
 * Stand-in of the Bilibili share SDK (the other half is the Bilibili app, which can't run here).
 * Bilibili counts as installed when the package manager knows tv.danmaku.bili (a test installs it
 * through Robolectric's package manager). A share hands the images to Bilibili with an intent,
 * and Bilibili, having taken the post, reports success on the main looper.
 */
package com.bilibili.bplus.followingshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bilibili.bplus.followingshare.api.entity.AppInfo;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;

public class BiliDynamicShare {

    private static final String BILIBILI_PACKAGE = "tv.danmaku.bili";

    public static boolean hasSupportShareApp(Context context) {
        try {
            context.getPackageManager().getPackageInfo(BILIBILI_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void shareMedia(Activity activity, MediaRequest request, final DynamicShareListener listener, AppInfo appInfo) {
        if (!hasSupportShareApp(activity)) {
            listener.onShareFailed(-1, "Bilibili is not installed");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(BILIBILI_PACKAGE)
                .putExtra("appKey", appInfo.appKey).putExtra("localImages", request.localImages));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onShareSuccess();
            }
        });
    }
}
