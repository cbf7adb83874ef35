/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** A payment that went through, posted as result 10: {"status":..,"outTradeNo":..}. */
public class U8PayResult {

    public int status;
    public String outTradeNo;

    public String toJson() {
        try {
            return new JSONObject().put("status", status).put("outTradeNo", outTradeNo).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
