/*
 * Stand-in of the Douyin open SDK's media content (the other half is the Douyin app, which can't
 * run here).
 */
package com.bytedance.sdk.open.aweme.base;

public class MediaContent {
    public ImageObject mMediaObject;
}
