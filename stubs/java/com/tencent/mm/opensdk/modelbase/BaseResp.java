/*
 * Stand-in of the WeChat open SDK (com.tencent.mm.opensdk), whose other half is the WeChat app:
 * not available here. Only the members the code calls. WeChat's answer to a request.
 */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    /** 0 done, -2 cancelled by the user. */
    public int errCode;
    /** WeChat's message with the code, when it gives one. */
    public String errStr;
}
