/*
 * Stand-in of the Bilibili share SDK's app credentials (the other half is the Bilibili app, which
 * can't run here).
 */
package com.bilibili.bplus.followingshare.api.entity;

public class AppInfo {
    public final String appKey;
    public final String appSecret;

    public AppInfo(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }
}
