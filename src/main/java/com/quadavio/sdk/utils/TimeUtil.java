/*
 * Keeps a clock aligned to a base time, in whole seconds. After SyncBaseTime, timestamp returns
 * the base plus the local seconds passed since the sync. Before any sync, it returns the device
 * clock in seconds.
 */
package com.quadavio.sdk.utils;

public class TimeUtil {
    private static long m_baseTime = -1;
    private static long m_startTime;

    public static void SyncBaseTime(long baseTime) {
        m_baseTime = baseTime;
        m_startTime = currentTimeMillis();
    }

    public static synchronized long currentTimeMillis() {
       return System.currentTimeMillis();
    }

    public static long timestamp() {
        long ts;

        if (m_baseTime < 0) {
            ts = System.currentTimeMillis() / 1000;
        } else {
            // Example: base 1000 with 2500 ms passed gives 1000 + 2 = 1002. The elapsed part is
            // clamped at 0 if the device clock goes backwards.
            long dt = Math.max(((currentTimeMillis() - m_startTime) / 1000), 0);
            ts = m_baseTime + dt;
        }

        return ts;
    }
}
