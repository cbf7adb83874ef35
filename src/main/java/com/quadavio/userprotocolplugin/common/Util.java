/*
 * Static helpers for an Android context: screen-size fractions, pixel/dp/sp conversions, a filter
 * over the app's declared permissions, and a small wrapper around one shared preferences file. The
 * methods keep no state between calls. The one shared resource is the preferences file that every
 * PreferencesTools method opens by the same name.
 */
package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class Util {

    /**
     * Empty, so getRequestedPermissions can only return an empty list, or null when the package
     * lookup fails.
     */
    private final static String[] permissionSet = {};

    // Width is taken from the longer screen side
    public static int getWidth(Context context, double percent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: a 1080x2340 screen with percent 0.8 gives (int)(2340*0.8) = 1872, truncated
        // toward zero.
        return (int) (Math.max(metrics.heightPixels, metrics.widthPixels) * percent);
    }

    public static int getHeight(Context context, double percent) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Unlike getWidth, this uses heightPixels as reported for the current orientation, e.g.
        // portrait 1080x2340 at 0.5 gives 1170.
        return (int) (metrics.heightPixels * percent);
    }

    public static float px2sp(Context context, float pxValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, e.g. 48 px at scaledDensity 3.0 gives 16
        // sp.
        return (pxValue / fontScale);
    }

    public static float dpToSp(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to whole pixels first with +0.5 and an int cast, then converts to sp; e.g. 10 dp
        // at density 2.75 gives 28 px, and 28/2.75 gives about 10.18 sp.
        float tempValue = (int) ((dpValue * scale) + 0.5f);
        return (tempValue / context.getResources().getDisplayMetrics().scaledDensity);
    }

    public static ArrayList<String> getRequestedPermissions(Context p_context) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = p_context.getPackageManager().getPackageInfo(p_context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the trace is printed and the method returns null rather than an empty
            // list.
            e.printStackTrace();
        }

        ArrayList<String> requestPermission = null;
        if (packageInfo != null) {
            requestPermission = new ArrayList<>();
            String[] permissionsArray = packageInfo.requestedPermissions;
            // Keeps only declared permissions that also appear in permissionSet, in manifest
            // order.
            for (String permission : permissionsArray) {
                for (String permissionItem : permissionSet) {
                    if (permissionItem.equals(permission)) {
                        requestPermission.add(permission);
                    }
                }
            }
        }

        return requestPermission;
    }

    public static final class PreferencesTools {
        private static final String name = "QuadavioSdkPreferences";

        public static void addString(Context context, String key, String value) {
            // Mode 0 is MODE_PRIVATE; all four methods open the same named file.
            SharedPreferences setting = context.getSharedPreferences(name, 0);
            SharedPreferences.Editor editor = setting.edit();
            // apply() writes to disk asynchronously, but the new value is visible to getString at
            // once.
            editor.putString(key, value).apply();
        }

        public static String getString(Context context, String key) {
            SharedPreferences setting = context.getSharedPreferences(name, 0);
            // A missing key returns the empty string, so a stored empty value cannot be told apart
            // from an absent key.
            return setting.getString(key, "");
        }

        public static void clear(Context context) {
            SharedPreferences setting = context.getSharedPreferences(name, 0);
            SharedPreferences.Editor editor = setting.edit();
            // Removes every key in this preferences file, not only the keys set through addString.
            editor.clear().apply();
        }

        public static void remove(Context context, String key) {
            SharedPreferences setting = context.getSharedPreferences(name, 0);
            SharedPreferences.Editor editor = setting.edit();
            editor.remove(key).apply();
        }
    }
}
