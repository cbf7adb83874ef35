/*
 * Shares a single local image to Weibo through the Weibo SDK. The constructor registers the app
 * asynchronously, and the SdkListener sets initSuccess and reports 0 or 1 to the init callback.
 * share refuses with 7 until that success has arrived. For "image" it checks the file, turns it
 * into a Uri, wraps it in a one-element multi-image message and starts the share from the given
 * context. The context is cast to Activity, so it must be one. "text" and "imageAndText" return
 * without a callback, and any other type gives 5.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.HGShareChannelInitCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Weibo extends BasePlatform {

    private final IWBAPI iwbapi;
    /**
     * Written in the SDK's init callback and read in share; after a failed init it stays false, so
     * every share reports 7.
     */
    private boolean initSuccess = false;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(5));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));

    public Weibo(@NonNull Context context, @NonNull String appKey, @NonNull final HGShareChannelInitCallback hgShareChannelInitCallback) {
        AuthInfo authInfo = new AuthInfo(context, appKey, "", "");
        iwbapi = WBAPIFactory.createWBAPI(context);
        iwbapi.registerApp(context, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                // Set before 0 is reported, so a share started from inside the init callback
                // already passes the check in share.
                initSuccess = true;
                hgShareChannelInitCallback.result(0);
            }

            @Override
            public void onInitFailure(Exception e) {
                // initSuccess is left false, so this instance can never share.
                hgShareChannelInitCallback.result(1);

            }
        });
        iwbapi.setLoggerEnable(true);
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "weibo";
    }

    @Override
    public void receiveResult(int code, @Nullable BaseReceiveData baseReceiveData) {

    }

    @Override
    public void share(@NonNull Context context,
                      @NonNull final String type, @NonNull final HGShareData data,
                      @NonNull HGShareApiCallback hgShareApiCallback) {
        // Order matters: init state comes first, then the installed app, so a not-yet-initialized
        // SDK reports 7 even when Weibo is missing.
        if (!initSuccess || iwbapi == null) {
            hgShareApiCallback.result(7,0);
            return;
        }
        if (!iwbapi.isWBAppInstalled()) {
            hgShareApiCallback.result(6,0);
            return;
        }
        switch (type) {
            case "image":
                if (TextUtils.isEmpty(data.getImgPath()) || !new File(data.getImgPath()).exists()) {
                    hgShareApiCallback.result(2,0);
                    return;
                }
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
                MultiImageObject multiImageObject = new MultiImageObject();
                ArrayList<Uri> uriArrayList = new ArrayList<Uri>();
                // Uses this class's own getUriFromFile, whose FileProvider authority is the
                // package name plus ".fileprovider", not the authority used in Utils.
                Uri uri = getUriFromFile(context, new File(data.getImgPath()));
                if (uri == null) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                uriArrayList.add(uri);
                multiImageObject.imageList = uriArrayList;
                weiboMessage.multiImageObject = multiImageObject;
                // The cast throws ClassCastException when context is not an Activity; this happens
                // after the Uri is built and before any callback.
                iwbapi.shareMessage((Activity) context, weiboMessage, true);
                // 0 is reported right after shareMessage is called, not when the share completes;
                // receiveResult is empty and forwards nothing.
                hgShareApiCallback.result(0,0);

                break;
            case "text":
            case "imageAndText":
                break;
            default:
                hgShareApiCallback.result(5,0);

        }
    }


    /**
     * 考虑到私有路径的问题，使用 FileProvider 处理，android N 以上不使用 file:// 的方式，改用 content://
     */
    private static Uri getUriFromFile(Context context, File imgFile) {
        Uri shareUri = null;

        // A null or missing file returns null without touching FileProvider.
        if (imgFile == null || !imgFile.exists()) {
            return shareUri;
        }
        try {

            // From N on, a content Uri is built through FileProvider; earlier versions get a file
            // Uri. Any exception is printed and null is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareUri = android.support.v4.content.FileProvider
                        .getUriForFile(context, context.getPackageName() + ".fileprovider", imgFile);
            } else {
                shareUri = Uri.fromFile(imgFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return shareUri;
    }


}
