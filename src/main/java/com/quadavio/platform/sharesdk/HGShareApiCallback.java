package com.quadavio.platform.sharesdk;

/**
 * A platform's share outcome: 0 handed over, 2 bad image, 3 image too big, 5 not supported,
 * 6 app not installed, 7 failed; extra carries the platform's own code where it gives one.
 */
public interface HGShareApiCallback {
    void result(int code, int extra);
}
