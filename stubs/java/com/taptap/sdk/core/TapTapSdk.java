/*
 * Stand-in of the TapTap SDK (com.taptap.sdk), the TapTap store's client, which needs the TapTap
 * app and service and no registry serves: the members the game-update SDK calls. init keeps the
 * options; an empty client id or token is refused as the real service would refuse it.
 */
package com.taptap.sdk.core;

import android.content.Context;
import android.text.TextUtils;

public final class TapTapSdk {

    private static TapTapSdkOptions options;

    private TapTapSdk() {
    }

    public static void init(Context context, TapTapSdkOptions options) {
        if (context == null || options == null || TextUtils.isEmpty(options.clientId)
                || TextUtils.isEmpty(options.clientToken)) {
            throw new IllegalArgumentException("TapTapSdk init: context, clientId and clientToken are required");
        }
        TapTapSdk.options = options;
    }

    /** The options of the last init, or null before it. */
    public static TapTapSdkOptions getOptions() {
        return options;
    }
}
