/*
 * Shares a local image through the Tencent QQ SDK, either to a QQ chat or to Qzone, under platform
 * ids 3 and 4 and name "qq". The constructor marks permission as granted with the SDK and creates
 * the Tencent instance with an authority built from the app's package name. share checks that the
 * file exists and is within 5 MiB, then picks the target by the data's share code: 4 goes to Qzone
 * and anything else goes to QQ. In both paths the caller's callback gets 0 as soon as the SDK call
 * returns.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class QQ extends BasePlatform {
    private final Tencent tencent;
    private final ArrayList<Integer> platformKey;
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes. The check is strictly greater than, so a file of exactly
     * that length passes.
     */
    private final static int MAX_IMAGE_SIZE = 5 * 1024 * 1024;
    private @Nullable
    HGShareApiCallback hgShareApiCallback;

    public QQ(Context context, String appid) {
        // Both ids map to this one object, and getShareCode on the data tells them apart later.
        platformKey = new ArrayList<>(Arrays.asList(3, 4));
        Tencent.setIsPermissionGranted(true);
        // The authority is the package name plus ".hgShareProvider", so a package named
        // com.example.app gives com.example.app.hgShareProvider.
        tencent = Tencent.createInstance(appid, context, context.getPackageName() + ".hgShareProvider");
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "qq";
    }

    /**
     * One listener instance is passed to both SDK calls for every share.
     */
    private final IUiListener iUiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWarning(int code) {

        }
    };

    @Override
    public void share(Context context, String type, HGShareData data, final HGShareApiCallback hgShareApiCallback) {
        // A null Tencent instance fails every type with 7 before the type is examined.
        if (tencent == null) {
            hgShareApiCallback.result(7, 0);
            return;
        }
        switch (type) {
            case "image":
                if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }

                if (new File(data.getImgPath()).length() > MAX_IMAGE_SIZE) {
                    //超出最大值
                    hgShareApiCallback.result(3, 0);
                    return;
                }

                // The callback is stored only after the file checks pass, so a rejected call
                // leaves the earlier stored callback in place.
                this.hgShareApiCallback = hgShareApiCallback;

                if (data.getShareCode() == 4) {
                    // 打开qzone
                    if(Tencent.isSupportPushToQZone(context)){
                        final Bundle params = new Bundle();
                        // This builds a Qzone publish request of type 3, with the single local
                        // path in the imageUrl list.
                        params.putInt("req_type", 3);
                        ArrayList<String> imagePaths = new ArrayList<>();
                        imagePaths.add(data.getImgPath());
                        params.putStringArrayList("imageUrl", imagePaths);
                        tencent.publishToQzone((Activity) context, params, iUiListener);
                        hgShareApiCallback.result(0, 0);
                    } else {
                        hgShareApiCallback.result(6, 0);
                    }
                } else {
                    // share to qq
                    if(Tencent.isSupportShareToQQ(context)){
                        final Bundle params = new Bundle();
                        // Type 5 sends the local path directly as imageLocalUrl, with cflag set to
                        // 0x02.
                        params.putInt("req_type", 5);
                        params.putString("imageLocalUrl", data.getImgPath());
                        params.putInt("cflag", 0x02);
                        tencent.shareToQQ((Activity) context, params, iUiListener);
                        // 0 is reported once shareToQQ returns, not when the user finishes in QQ.
                        hgShareApiCallback.result(0, 0);
                    } else {
                        hgShareApiCallback.result(6, 0);
                    }
                }
                break;
            case "text":
            case "imageAndText":
                break;
            default:
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
