/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

public interface IUser {
    boolean isSupportMethod(String method);

    void login();

    void loginCustom(String customData);

    void logout();

    void showAccountCenter();

    void submitExtraData(UserExtraData data);
}
