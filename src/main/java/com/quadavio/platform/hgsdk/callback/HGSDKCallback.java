/*
 * General SDK callback that receives an int code and a message string.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGSDKCallback {
    void result(int code, String msg);
}
