/*
 * Holds one downloadable file's source, size, destination and checksum; only finalApkPath can
 * change after construction.
 */
package com.quadavio.gameupdate.model

data class DownloadFileInfo(
    val fileId: Int,
    val versionId: String,
    val downloadUrl: String,
    val downloadLength: Long,
    val downloadPath: String,
    val fileName: String,
    val md5: String,
    val useMobileData: Boolean,
    var finalApkPath: String
)
