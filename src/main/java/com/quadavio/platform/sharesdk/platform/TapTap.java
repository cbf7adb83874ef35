/*
 * Shares a local image to TapTap through its share SDK, under platform id 7 and name "taptap",
 * using the app id given to the constructor. For "image", share checks the file, then checks that
 * TapTap is installed and supports sharing. It copies the image with Utils.moveToShare, gets a
 * content URI for the copy and builds a one-image share request. The share call returns a result
 * code at once, and that code alone decides what the callback receives.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.taptapshare.TapTapShareBuilder;
import com.taptapshare.TapTapShareUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class TapTap extends BasePlatform {
    private final ArrayList<Integer> platformKey;
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text", "imageAndText"));
    private final String appId;

    public TapTap(String appId) {
        this.platformKey = new ArrayList<>(Collections.singletonList(7));
        this.appId = appId;
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "taptap";
    }

    @Override
    public void share(Context context, String type, HGShareData data, final HGShareApiCallback hgShareApiCallback) {
        switch (type) {
            case "image":
                // An empty path, or a path to no existing file, gives 2 before the app checks run.
                if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                // Both checks cast context to an Activity. Failing either gives 6, so callers
                // cannot tell a missing app from one that cannot share.
                if (!TapTapShareUtil.checkTapTapInstall((Activity)context) || !TapTapShareUtil.checkTapTapSupportShare((Activity)context)) {
                    hgShareApiCallback.result(6, 0);
                    return;
                }
                // A null copy gives 7, while a null URI below gives 2.
                File moveImageFile = Utils.moveToShare(context, data.getImgPath());
                if (moveImageFile == null) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                Uri uri = Utils.getUriFromFile(context, moveImageFile);
                if (uri == null) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(uri);
                TapTapShareBuilder shareBuilder = new TapTapShareBuilder();
                // The single URI goes in as the footer image list. For example, a return of 3
                // becomes result(7, 3), and a return of 0 becomes result(0, 0).
                int resultCode = shareBuilder.addAppId(appId).addFooterImageUrls(uris).build().share((Activity)context);
                if(resultCode != 0){
                    hgShareApiCallback.result(7, resultCode);
                } else {
                    hgShareApiCallback.result(0, 0);
                }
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
