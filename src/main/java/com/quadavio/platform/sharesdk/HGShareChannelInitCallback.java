package com.quadavio.platform.sharesdk;

/**
 * A platform's asynchronous init outcome: 0 ready, anything else failed.
 */
public interface HGShareChannelInitCallback {
    void result(int code);
}
