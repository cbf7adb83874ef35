/*
 * Shares a local image to the SKLand app through its SDK, under platform id 9 and name "skLand".
 * The constructor gets the API object from the SDK factory singleton. share first requires that
 * object and an installed app, and only then looks at the type, where "image" is the one case
 * handled. The image is checked for presence and for a 19 MiB limit, then copied to a cache
 * location. The copy is turned into a content URI the app may read and passed to the SDK as a
 * string.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.util.Utils;
import com.quadavio.sklandsdk.ISKLandAPI;
import com.quadavio.sklandsdk.SKLandAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SKLand extends BasePlatform {
    private final ISKLandAPI iskLandAPI;
    private final ArrayList<Integer> platformKey;
    /**
     * 19 * 1024 * 1024 = 19,922,944 bytes. Length is compared with >, so a file of exactly that
     * size is accepted.
     */
    private final static int MAX_IMAGE_SIZE = 19 * 1024 * 1024;

    public SKLand(Context context) {
        this.platformKey = new ArrayList<>(Collections.singletonList(9));
        iskLandAPI = SKLandAPIFactory.INSTANCE.createSKLandAPI(context);
    }

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "skLand";
    }

    @Override
    public void share(Context context, String type, HGShareData data, final HGShareApiCallback hgShareApiCallback) {

        if(iskLandAPI == null){
            hgShareApiCallback.result(7,0);
            return;
        } else if(!iskLandAPI.isSKLandInstalled()){
            iskLandAPI.redirectToSKLandDownloadPage();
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

                //share
                File cachedFile = Utils.moveToCacheShare(context, data.getImgPath());
                if (cachedFile == null) {
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                Uri uri = Utils.getUriFromFile(context, cachedFile);
                if (uri == null) {
                    // Unlike Douyin and TapTap, a missing URI here gives 7 rather than 2.
                    hgShareApiCallback.result(7, 0);
                    return;
                }
                context.grantUriPermission("com.quadavio.skland", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                iskLandAPI.shareImageToSKLand(uri.toString());
                // 0 is reported right after shareImageToSKLand returns.
                hgShareApiCallback.result(0, 0);
                break;
            default:
                // Every type except "image", including the text types, gets 5.
                hgShareApiCallback.result(5, 0);
                break;
        }
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {

    }
}
