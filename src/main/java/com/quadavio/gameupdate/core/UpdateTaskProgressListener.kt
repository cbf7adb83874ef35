package com.quadavio.gameupdate.core

import com.quadavio.gameupdate.model.DownloadProgressInfo

/**
 * 更新任务进度回调
 */
interface UpdateTaskProgressListener {
    /**
     * 下载进度返回
     */
    fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo? = null)

    /**
     * 任务出错信息返回
     */
    fun onError(code: Int, msg: String? = null)
}
