/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

import android.content.Intent;

/** Receives the game Activity's lifecycle and results; every method does nothing by default. */
public class ActivityCallbackAdapter {
    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
