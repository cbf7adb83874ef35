/*
 * Debounces actions: isFastAction returns true within 500 ms of the last accepted call.
 */
package com.quadavio.sdk.utils;

public class FastActionDetector {
    private static final long FAST_THRESHOLD = 500;

    private static long m_lastInvoke = -FAST_THRESHOLD;

    public static boolean isFastAction() {
        long now = System.currentTimeMillis();
        boolean isFast = (now - m_lastInvoke <= FAST_THRESHOLD);

        // Only accepted calls move the timestamp, so taps at 1000, 1400 and 1600 ms give false,
        // true, false.
        if (!isFast) {
            m_lastInvoke = now;
        }

        return isFast;
    }
}
