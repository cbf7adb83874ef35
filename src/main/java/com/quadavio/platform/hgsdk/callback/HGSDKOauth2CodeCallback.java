/*
 * Callback that receives a result code and the OAuth2 code string.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKOauth2CodeCallback {
    void onResult(int code, String oauth2Code);
}
