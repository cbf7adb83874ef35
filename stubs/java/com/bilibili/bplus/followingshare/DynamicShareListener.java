/*
 * Stand-in of the Bilibili share SDK's listener (the other half is the Bilibili app, which can't
 * run here).
 */
package com.bilibili.bplus.followingshare;

public interface DynamicShareListener {
    void onShareCancel();

    void onShareFailed(int code, String message);

    void onShareSuccess();
}
