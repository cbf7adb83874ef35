/*
 * Parses the payment addition JSON that HGPay reads. The keys asUrl, isMinor and usePollingConfirm
 * are read in that order, so after a parse error any field not yet read keeps its default of null
 * or false.
 */
package com.u8.sdk;

import org.json.JSONObject;

public class HGPayAddition {

    private String asUrl;
    private boolean isMinor;
    private boolean isPolling;

    public HGPayAddition(String param) {
        try {
            JSONObject jsonObj = new JSONObject(param);
            asUrl = jsonObj.getString("asUrl");
            isMinor = jsonObj.getBoolean("isMinor");
            isPolling = jsonObj.getBoolean("usePollingConfirm");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAsUrl() {
        return asUrl;
    }

    public boolean getIsMinor() {
        return isMinor;
    }

    public boolean getIsPolling() {
        return isPolling;
    }
}
