/*
 * Holds a download's speed and its downloaded and total lengths; every field can be reassigned in
 * place.
 */
package com.quadavio.gameupdate.model

data class DownloadProgressInfo(
    var downloadSpeed: Long,
    var downloadedLength: Long,
    var totalLength: Long,
)
