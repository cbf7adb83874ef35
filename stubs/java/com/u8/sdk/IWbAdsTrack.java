/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

public interface IWbAdsTrack {
    boolean isSupportMethod(String method);

    String getData(int code, String extension);

    void setData(int code, String extension);
}
