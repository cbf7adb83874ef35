/*
 * Stand-in of the TapTap SDK (com.taptap.sdk): the options TapTapSdk.init takes. region: 0 China,
 * 1 the rest of the world.
 */
package com.taptap.sdk.core;

public final class TapTapSdkOptions {

    public final String clientId;
    public final String clientToken;
    public final int region;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }
}
