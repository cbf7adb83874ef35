/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

/** The game's order, as the framework hands it to the pay plug-in. */
public class PayParams {

    private final String orderID;
    private final String extension;
    private final String addition;
    private final String worldID;
    private final String token;
    private final String appKey;

    public PayParams(String orderID, String extension, String addition, String worldID, String token, String appKey) {
        this.orderID = orderID;
        this.extension = extension;
        this.addition = addition;
        this.worldID = worldID;
        this.token = token;
        this.appKey = appKey;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getExtension() {
        return extension;
    }

    public String getAddition() {
        return addition;
    }

    public String getWorldID() {
        return worldID;
    }

    public String getToken() {
        return token;
    }

    public String getAppKey() {
        return appKey;
    }
}
