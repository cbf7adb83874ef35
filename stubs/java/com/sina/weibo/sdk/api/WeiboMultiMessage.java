/*
 * Stand-in of the Weibo SDK's message (the other half is the Weibo app, which can't run here).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public MultiImageObject multiImageObject;
}
