/*
 * Holds the scanned id with the target app's code, name and icon, all non-null.
 */
package com.quadavio.platform.hgsdk.http.business

data class ScanLoginModel(
    val scanId: String,
    val targetAppId: String,
    val appName: String,
    val iconUrl: String,
)
