package com.quadavio.download.utils;

import android.util.Log;

/**
 * The download SDK's log: level 0 debug, 1 warning, 2 error.
 */
public class LogHelper {

    public static void Log(int level, String str) {
        switch (level) {
            case 0:
                Log.d("HGDownloadSDK", str);
                break;
            case 1:
                Log.w("HGDownloadSDK", str);
                break;
            default:
                Log.e("HGDownloadSDK", str);
                break;
        }
    }
}
