/*
 * Stand-in of the WeChat open SDK (com.tencent.mm.opensdk), whose other half is the WeChat app:
 * not available here. Only the members the code calls. A payment of a prepay order that the
 * game's server created with WeChat.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
