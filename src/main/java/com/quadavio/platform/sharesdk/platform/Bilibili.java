/*
 * Shares a local image to Bilibili through its dynamic-share SDK, under platform id 8 and name
 * "bilibili". The constructor builds the AppInfo from the key pair once, and share reuses it for
 * every request. For "image", share checks the file, then checks that a supporting app is present,
 * then hands a one-image MediaRequest to the SDK. The SDK's listener later reports the outcome
 * through the caller's callback.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bilibili.bplus.followingshare.BiliDynamicShare;
import com.bilibili.bplus.followingshare.DynamicShareListener;
import com.bilibili.bplus.followingshare.api.entity.AppInfo;
import com.bilibili.bplus.followingshare.api.entity.MediaRequest;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class Bilibili extends BasePlatform {
    private final AppInfo appInfo;
    private final ArrayList<Integer> platformKey;
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));

    public Bilibili(String appKey, String appSecret) {
        // The id list has one entry, 8, and getPlatformId returns this same list object rather
        // than a copy.
        this.platformKey = new ArrayList<>(Collections.singletonList(8));
        appInfo = new AppInfo(appKey,appSecret);
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "bilibili";
    }

    @Override
    public void share(Context context, String type, HGShareData data, final HGShareApiCallback hgShareApiCallback) {
        switch (type) {
            case "image":
                // An empty path, or a path to no existing file, is reported as 2 before the
                // installed app is checked.
                if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }

                if (!BiliDynamicShare.hasSupportShareApp(context)) {
                    hgShareApiCallback.result(6, 0);
                    return;
                }

                MediaRequest mediaRequest = new MediaRequest.Builder()
                        .setLocalImages(new String[]{data.getImgPath()})
                        .build();

                // The cast requires context to be an Activity; any other Context throws
                // ClassCastException here. The result arrives later through the listener, not when
                // this call returns.
                BiliDynamicShare.shareMedia((Activity) context, mediaRequest, new DynamicShareListener() {
                    // Cancel is reported with the same 0 as success, so callers cannot tell the
                    // two apart from the code alone.
                    @Override
                    public void onShareCancel() {
                        hgShareApiCallback.result(0, 0);
                    }

                    @Override
                    public void onShareFailed(int code, String message) {
                        // The SDK's own failure code is passed through as the second argument,
                        // next to 7.
                        hgShareApiCallback.result(7, code);
                    }

                    @Override
                    public void onShareSuccess() {
                        hgShareApiCallback.result(0, 0);
                    }
                }, appInfo);
                break;
            case "text":
            case "imageAndText":
                break;
            default:
                // Any type other than the three listed gets 5.
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
