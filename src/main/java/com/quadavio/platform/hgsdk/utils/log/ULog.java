/*
 * Thin wrapper over android.util.Log that adds the HGSDK- prefix to every tag, so a tag of Utils
 * is logged as HGSDK-Utils and all SDK lines can be filtered together.
 */
package com.quadavio.platform.hgsdk.utils.log;

import android.util.Log;

/**
 * The SDK's log, under one tag prefix.
 */
public class ULog {
    private static final String PREFIX = "HGSDK-";

    public static void i(String tag, String msg) {
        Log.i(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(PREFIX + tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(PREFIX + tag, msg, e);
    }
}
