package com.quadavio.platform.sharesdk;

/**
 * The outcome of HGShare.initSDK: 0 ready, 1 an init is already running, 2 the config asset is
 * missing or unreadable, 3 no context or env, 4 a platform could not be made.
 */
public interface HGShareInitCallback {
    void result(int code);
}
