/*
 * Writes messages to the Android log under the HG_SDK tag, choosing debug, warning or error by an
 * integer level. One static flag silences all output.
 */
package com.quadavio.platform.hguseragreement.commom.utils;

import android.util.Log;

/**
 * Description:日志帮助类
 */
public class LogHelper {

    /**
     * show log or not
     */
    private static boolean isPrint = true;

    static final int DEBUG = 0;

    static final int WARNING = 1;

    static final int ERROR = 2;

    /**
     * print log
     */
    public static void Log(int level, String message) {

        if (isPrint) {
            switch (level) {
                case DEBUG:
                    Log.d("HG_SDK", message);
                    break;
                case WARNING:
                    Log.w("HG_SDK", message);
                    break;
                case ERROR:
                    Log.e("HG_SDK", message);
                    break;
                default:
                    // Levels other than 0, 1 or 2 are dropped without any output.
                    break;
            }
        }
    }

    /**
     * 设置是否打印日志
     *
     * @param print print
     */
    static void setIsPrint(boolean print) {
        // Package-private, so only classes in this package can change it; the flag is process-wide
        // and affects every later Log call.
        LogHelper.isPrint = print;
    }
}
