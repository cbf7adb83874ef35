/*
 * Holds one app update record: an app code, three version strings, the local APK path, channel
 * strings, integer action, state and update-type codes, and separate full-download and patch
 * fields.
 */
package com.quadavio.gameupdate.model

    /**
     * Every property has a default (empty string or zero), so a no-argument constructor exists;
     * equality, hashing and copy() cover all mutable fields.
     */
    data class GameUpdateInfo(
        var appCode: String = "",
        var localVersion: String = "",
        var clientVersion: String = "",
        var targetVersion: String = "",
        var localApkPath: String = "",
        var channel: String = "",
        var subChannel: String = "",
        var action: Int = 0,
        var state: Int = 0,
        var updateType: Int = 0,
        var targetChannel: String = "",
        var downloadUrl: String = "",
        var downloadFileId: Int = 0,
        var downloadFileLength: Long = 0L,
        var downloadFileMd5: String = "",
        var estimatedDownloadFileLength :Long = 0L,
        var downloadPatchUrl: String = "",
        var downloadPatchFileId: Int = 0,
        var downloadPatchLength: Long = 0L,
        var downloadPatchMd5: String = "",
        var estimatedDownloadPatchLength : Long = 0L,
        var customInfo: String = ""
    )
