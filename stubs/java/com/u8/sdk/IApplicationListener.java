/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

import android.content.Context;
import android.content.res.Configuration;

/** An Application proxy: the game's Application calls these from its own lifecycle. */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);

    void onProxyTerminate();
}
