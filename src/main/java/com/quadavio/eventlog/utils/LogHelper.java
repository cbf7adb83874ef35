package com.quadavio.eventlog.utils;

import android.util.Log;

/**
 * The event log's own log, off until EventLog.enableLog(true). Levels as Tools passes them:
 * 0 debug, 1 warning, 2 error.
 */
public class LogHelper {
    private static final String TAG = "HGEventLog";
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void Log(int level, String msg) {
        if (!enabled) return;
        if (level == 2) Log.e(TAG, msg);
        else if (level == 1) Log.w(TAG, msg);
        else Log.d(TAG, msg);
    }
}
