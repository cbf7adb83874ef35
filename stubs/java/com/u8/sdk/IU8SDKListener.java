/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

/** What the SDK posts back to the game. */
public interface IU8SDKListener {
    void onResult(int code, String msg);

    void onLoginResult(String result);

    void onLogout();
}
