/*
 * Stand-in of the SKLand SDK (the other half is the SKLand app, which can't run here). SKLand
 * counts as installed when the package manager knows com.quadavio.skland (a test installs it
 * through Robolectric's package manager); a share hands the image to it with an intent, and
 * without it the download page opens in the store.
 */
package com.quadavio.sklandsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class SKLandAPIFactory {

    public static final SKLandAPIFactory INSTANCE = new SKLandAPIFactory();

    private static final String SKLAND_PACKAGE = "com.quadavio.skland";

    public ISKLandAPI createSKLandAPI(final Context context) {
        return new ISKLandAPI() {
            @Override
            public boolean isSKLandInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(SKLAND_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void redirectToSKLandDownloadPage() {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SKLAND_PACKAGE))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

            @Override
            public void shareImageToSKLand(String uri) {
                context.startActivity(new Intent(Intent.ACTION_SEND).setPackage(SKLAND_PACKAGE)
                        .setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(uri))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        };
    }
}
