/*
 * Stand-in of the WeChat open SDK's request base (the other half is the WeChat app, which can't
 * run here).
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
