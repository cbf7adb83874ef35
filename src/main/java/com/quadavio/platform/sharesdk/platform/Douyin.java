/*
 * Shares a local image to Douyin contacts through the ByteDance open SDK, under platform id 6 and
 * name "douyin". The constructor initialises the SDK factory with the client key and keeps one
 * DouYinOpenApi bound to the given Activity. For "image", share runs a chain of checks, and each
 * failure ends the call with its own code: file present (2), API object present (7), app installed
 * (6), share supported (5), copy made (7) and URI obtained (2). It then grants read access on the
 * URI and sends a request whose result is known as soon as the call returns.
 */
package com.quadavio.platform.sharesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Douyin extends BasePlatform {
    private final ArrayList<Integer> platformKey;
    private final ArrayList<String> supportType;
    private HGShareApiCallback hgShareApiCallback;
    private boolean hasShare = false;
    private final DouYinOpenApi douYinOpenApi;

    public Douyin(Context context, String clientKey) {
        this.platformKey = new ArrayList<>(Collections.singletonList(6));
        this.supportType = new ArrayList<>(Collections.singletonList("image"));
        // init must run before create, because create builds the API from the configuration set
        // here. The cast means context must be an Activity.
        DouYinOpenApiFactory.init(new DouYinOpenConfig(clientKey));
        douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "douyin";
    }

    @Override
    public void share(Context context, String type, HGShareData data, final HGShareApiCallback hgShareApiCallback) {

        hasShare = false;
        this.hgShareApiCallback = null;

        switch (type) {
            case "image":
                // An empty path, or a path to no existing file, gives 2 before any SDK check runs.
                if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }

                    if (douYinOpenApi == null) {
                        hgShareApiCallback.result(7, 0);
                        return;
                    }
                    if (!douYinOpenApi.isAppInstalled()) {
                        hgShareApiCallback.result(6, 0);
                        return;
                    }
                    // An installed app that cannot share gets 5, the same code as an unknown share
                    // type.
                    if (!douYinOpenApi.isAppSupportShare()) {
                        hgShareApiCallback.result(5, 0);
                        return;
                    }

                    // 构造分享内容结构
                    ShareToContact.Request request = new ShareToContact.Request();
                    ArrayList<String> imageList = new ArrayList<>();
                    // The image is shared from the file Utils.moveToShare returns, not from the
                    // caller's path. A null return ends the call with 7.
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
                    // Read access on the content URI is granted to both listed package names, so
                    // the receiving package can open the file behind it.
                    context.grantUriPermission("com.ss.android.ugc.aweme", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.grantUriPermission("com.ss.android.ugc.aweme.lite",uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The image list carries the URI in string form, not a file path.
                    imageList.add(uri.toString());
                    ImageObject imageObject = new ImageObject();
                    imageObject.mImagePaths = imageList;
                    MediaContent mediaContent = new MediaContent();
                    mediaContent.mMediaObject = imageObject;
                    request.mMediaContent = mediaContent;
                    //调用分享接口
                    boolean shareSuccess = douYinOpenApi.shareToContacts(request);
                    if (shareSuccess) {
                        hgShareApiCallback.result(0, 0);
                    } else {
                        hgShareApiCallback.result(7, 0);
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
