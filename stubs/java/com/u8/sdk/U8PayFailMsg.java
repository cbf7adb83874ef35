/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/** A failed payment, posted as result 11: {"code":..,"msg":..}. */
public class U8PayFailMsg {

    private final int code;
    private final String msg;

    public U8PayFailMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("code", code).put("msg", msg == null ? "" : msg).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
