/*
 * Callback that receives an int code and a message from the user center.
 */
package com.quadavio.platform.hgsdk.callback;

public interface HGUserCenterCallback {
    void onResult(int code, String msg);
}
