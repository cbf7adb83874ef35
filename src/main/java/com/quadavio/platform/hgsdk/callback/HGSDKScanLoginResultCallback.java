/*
 * Callback that receives the single int result code of a scan login.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKScanLoginResultCallback {
    void onResult(int code);
}
