package com.quadavio.platform.sharesdk;

/**
 * The outcome of one share: 0 shared, 1 the panel was closed, 2 bad image, 3 image too big,
 * 4 failed, 5 not supported by the platform, 6 the platform's app is not installed.
 */
public interface HGShareCallback {
    void result(int code);
}
