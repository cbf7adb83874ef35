/*
 * Stand-in of the Weibo SDK's init listener (the other half is the Weibo app, which can't run
 * here).
 */
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void onInitSuccess();

    void onInitFailure(Exception e);
}
