/*
 * Stand-in of the TapTap share SDK's checks (the other half is the TapTap app, which can't run
 * here). TapTap counts as installed when the package manager knows com.taptap (a test installs it
 * through Robolectric's package manager), and then it can share.
 */
package com.taptapshare;

import android.app.Activity;
import android.content.pm.PackageManager;

public class TapTapShareUtil {

    static final String TAPTAP_PACKAGE = "com.taptap";

    public static boolean checkTapTapInstall(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(TAPTAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkTapTapSupportShare(Activity activity) {
        return checkTapTapInstall(activity);
    }
}
