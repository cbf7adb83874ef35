/*
 * Writes SDK log lines under one shared tag. Debug lines print only when the host app is
 * debuggable, while info and error lines always print.
 */
package com.quadavio.gameupdate.utils

import android.content.pm.ApplicationInfo
import android.util.Log
import com.quadavio.gameupdate.core.GameUpdateGlobalContext

object LogHelper {
    private const val TAG = "GameUpdateSdk"

    fun d(message: String) {
        // The flag is read on every call, so the application must already be set.
        val isDebug =
            0 != GameUpdateGlobalContext.application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
        if (isDebug) {
            Log.d(TAG, message)
        }
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun i(message: String) {
        Log.i(TAG, message)
    }
}
