/*
 * Shares an image to WeChat through the WeChat open SDK and reports outcomes through the callback
 * as a numeric code, always with 0 as the second argument. The constructor creates and registers
 * the API object once, and every share call reuses it. For the "image" type, share checks the API
 * and the installed app, validates the image file, and passes a raw path or a content Uri
 * depending on the Android version. It then attaches a 50x50 PNG thumbnail and sends the request.
 * "text" and "imageAndText" return without calling the callback, any other type yields 5, and
 * receiveResult does nothing.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class WeChat extends BasePlatform {

    /**
     * Edge length in pixels of the thumbnail; the image is scaled to exactly 50x50, so its aspect
     * ratio is not kept.
     */
    private static final int THUMB_SIZE = 50;
    /**
     * 25 << 20 is 25 * 1,048,576 = 26,214,400 bytes; only files strictly larger are rejected with
     * 3, so a file of exactly this size passes.
     */
    private static final int MAX_IMAGE_SIZE = 25 << 20; // 25MB

    private final IWXAPI iwxapi;
    /**
     * getPlatformId returns this list object itself, so a caller that changes it changes this
     * platform's ids.
     */
    private final ArrayList<Integer> platformKey = new ArrayList<>(Arrays.asList(2, 1));
    private final ArrayList<String> supportType = new ArrayList<>(Arrays.asList("image", "text"));

    public WeChat(@NonNull Context context, @NonNull String wxAppId) {
        iwxapi = WXAPIFactory.createWXAPI(context, wxAppId, true);
        iwxapi.registerApp(wxAppId);
    }


    /**
     * Appends the current time in milliseconds to type: "img" at time 12345 gives "img12345", and
     * a null type gives the bare "12345".
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "weChat";
    }

    @Override
    public void receiveResult(int code, @Nullable BaseReceiveData baseReceiveData) {
    }

    @Override
    public void share(@NonNull Context context,
                      @NonNull final String type, @NonNull final HGShareData data,
                      @NonNull HGShareApiCallback hgShareApiCallback) {

        // The checks run in this order, API object then installed app, so 7 or 6 is reported
        // before any file is touched.
        if (iwxapi == null) {
            hgShareApiCallback.result(7,0);
            return;
        }
        if (!iwxapi.isWXAppInstalled()) {
            hgShareApiCallback.result(6,0);
            return;
        }
        switch (type) {
            case "image":
                // An empty path and a missing file both give 2; existence is checked before
                // length(), because a missing file would report length 0 and pass the size check.
                if (TextUtils.isEmpty(data.getImgPath()) || !new File(data.getImgPath()).exists()) {
                    hgShareApiCallback.result(2,0);
                    return;
                }
                if (new File(data.getImgPath()).length() > MAX_IMAGE_SIZE) {
                    hgShareApiCallback.result(3,0);
                    return;
                }

                // Decodes the whole image at full size; the bitmap is used only to make the
                // thumbnail and is recycled right after.
                Bitmap bmp = BitmapFactory.decodeFile(data.getImgPath());
                // A file that is no image decodes to null.
                if (bmp == null) {
                    hgShareApiCallback.result(2, 0);
                    return;
                }

                //构造一个WXImageObject对象，WXImageObject是IMediaObject的一个实现
                WXImageObject imageObj = new WXImageObject();

                // From N on, the request carries a content Uri from Utils.getUriFromFile, and the
                // WeChat package gets read permission on it; below N the raw file path is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // 通过 FileProvider 的 Uri 分享需要微信支持对应的 API 版本

                    if (iwxapi.getWXAppSupportAPI() < 654314752) {
                        // An installed client whose reported support level is below the threshold
                        // gets 7, and no request is sent.
                        hgShareApiCallback.result(7,0);
                        return;
                    } else {

                        Uri shareFileUri = Utils.getUriFromFile(context, new File(data.getImgPath()));
                        // Utils.getUriFromFile returns null when the file is gone or FileProvider
                        // throws; both cases are reported as 7.
                        if (shareFileUri == null) {
                            hgShareApiCallback.result(7, 0);
                            return;
                        }
                        // The grant has to come before sendReq, because the receiving app reads
                        // the image through this content Uri.
                        context.grantUriPermission("com.tencent.mm", shareFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        imageObj.setImagePath(shareFileUri.toString());
                    }
                } else {
                    imageObj.setImagePath(data.getImgPath());
                }
                //构造一个WXMediaMessage对象，用于消息的发送
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObj;

                //将分享图片缩放到指定大小，作为随消息一起发送的缩略图
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                // Passing true makes bmpToByteArray recycle the thumbnail once it is encoded, so
                // neither bitmap from this call stays alive.
                msg.thumbData = Utils.bmpToByteArray(thumbBitmap, true);

                //构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // Share code 2 selects the timeline scene; every other value, 1 included, sends to
                // a chat session.
                req.scene = data.getShareCode() == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                //调用api接口，发送数据到微信
                if (iwxapi.sendReq(req)) {
                    // 0 is reported as soon as sendReq returns true; receiveResult is empty, so no
                    // later outcome is forwarded from this class.
                    hgShareApiCallback.result(0,0);
                } else {
                    hgShareApiCallback.result(7,0);
                }
                break;
            // Both types break without calling the callback, so the caller gets no result for
            // them.
            case "text":
            case "imageAndText":
                break;
            default:
                hgShareApiCallback.result(5,0);

        }
    }


}
