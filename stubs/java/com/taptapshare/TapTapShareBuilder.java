/*
 * Stand-in of the TapTap share SDK's builder (the other half is the TapTap app, which can't run
 * here). The built share hands the images to TapTap with an intent and answers 0, or 1 when
 * TapTap is not installed.
 */
package com.taptapshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class TapTapShareBuilder {

    private String appId;
    private ArrayList<Uri> footerImageUrls;

    public TapTapShareBuilder addAppId(String id) {
        appId = id;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(ArrayList<Uri> uris) {
        footerImageUrls = uris;
        return this;
    }

    public TapTapShareBuilder build() {
        return this;
    }

    public int share(Activity activity) {
        if (!TapTapShareUtil.checkTapTapInstall(activity)) {
            return 1;
        }
        activity.startActivity(new Intent(Intent.ACTION_SEND_MULTIPLE).setPackage(TapTapShareUtil.TAPTAP_PACKAGE)
                .putExtra("appId", appId).putParcelableArrayListExtra(Intent.EXTRA_STREAM, footerImageUrls)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        return 0;
    }
}
