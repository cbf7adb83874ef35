/*
 * Stand-in of the WeChat open SDK (com.tencent.mm.opensdk), whose other half is the WeChat app:
 * not available here. Only the members the code calls. WeChat's answer to a PayReq: the prepay
 * order it was about.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
}
