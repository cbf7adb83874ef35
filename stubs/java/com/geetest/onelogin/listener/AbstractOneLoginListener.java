/*
 * Stand-in of the carrier one-click login client (com.geetest.onelogin), whose other half is the
 * carriers' gateway: not served by any registry. Only the members the platform SDK calls.
 */
package com.geetest.onelogin.listener;

import org.json.JSONObject;

public abstract class AbstractOneLoginListener {
    public abstract void onResult(JSONObject jsonObject);
}
