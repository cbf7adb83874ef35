/*
 * Stand-in of the TapTap SDK (com.taptap.sdk): the game update through the TapTap store. It
 * opens the game's update page in the TapTap app (when installed, else on the TapTap site) for
 * the client id TapTapSdk.init was given. No store runs here to update the game, so the player
 * comes back without updating: onCancel.
 */
package com.taptap.sdk.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

public final class TapTapUpdate {

    static final String TAPTAP_PACKAGE = "com.taptap";

    private TapTapUpdate() {
    }

    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        TapTapSdkOptions options = TapTapSdk.getOptions();
        if (options == null) {
            throw new IllegalStateException("TapTapSdk.init was not called");
        }
        String url;
        try {
            activity.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
            url = "taptap://taptap.com/update?client_id=" + Uri.encode(options.clientId);
        } catch (PackageManager.NameNotFoundException e) {
            url = "https://www.taptap.com/update?client_id=" + Uri.encode(options.clientId);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        if (callback != null) {
            callback.onCancel();
        }
    }
}
