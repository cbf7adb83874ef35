/*
 * Callback that receives a login result code along with the hgOid string.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKLoginResultCallback {
    void onHGSDKLoginResult(int resultCode, String hgOid);
}
