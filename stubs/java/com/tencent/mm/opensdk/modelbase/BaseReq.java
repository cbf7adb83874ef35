/*
 * Stand-in of the WeChat open SDK (com.tencent.mm.opensdk), whose other half is the WeChat app:
 * not available here. Only the members the code calls. A request the app sends to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
