/*
 * Holds one bound device id and its validity period. toJsonObject writes them under the keys
 * device_id and validity_period.
 */
package com.quadavio.platform.hgsdk.module.login.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The test device this account was bound to, valid until validityPeriod (seconds).
 */
public class DeviceInfo {
    private String deviceId;
    private long validityPeriod;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(long validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            // A null deviceId leaves device_id out of the object, since put with a null value
            // stores nothing.
            object.put("device_id", deviceId);
            object.put("validity_period", validityPeriod);
        } catch (JSONException ignore) {
        }
        return object;
    }
}
