/*
 * Callback that receives a single int result code for a payment.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKPayResultCallback {
    void onHGSDKPayResult(int resultCode);
}
