/*
 * Callback that receives an int code together with the DLC list as one string.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGPurchaseDLCListCallback {
    void onResult(int code, String dlcList);
}
