/*
 * Callback that reports a logout and whether an anti-addiction alert should show.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKInitCallback {
    void onHGSDKLogout(boolean showAntiAddictionAlert);
}
