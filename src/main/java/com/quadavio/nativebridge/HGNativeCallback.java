package com.quadavio.nativebridge;

/**
 * What the game hands the SDKs for an asynchronous result: the result as a JSON string.
 */
public interface HGNativeCallback {
    void onResult(String result);
}
