/*
 * Stand-in of the Douyin open SDK's config (the other half is the Douyin app, which can't run
 * here).
 */
package com.bytedance.sdk.open.douyin;

public class DouYinOpenConfig {
    final String clientKey;

    public DouYinOpenConfig(String clientKey) {
        this.clientKey = clientKey;
    }
}
