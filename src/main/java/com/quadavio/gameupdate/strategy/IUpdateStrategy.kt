/*
 * Declares the strategy contract; only update must be implemented, and every other member defaults
 * to doing nothing or returning 0, an empty string or null.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context

import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.DownloadFileInfo

// 更新策略接口
interface IUpdateStrategy {

    // 策略名称
    val updateTypeName: String

    // 取消任务，clear 表示是否清理
    fun cancel(clear: Boolean) {

    }

    fun setResumeDownloadId(downloadId: Long) {

    }

    // 监听器，注意资源释放
    fun setProgressListener(listener: UpdateTaskProgressListener) {

    }

    // 获取待下载文件信息
    val downloadFileInfo: DownloadFileInfo?
        get() = null

    /**
     * These 0 defaults, like those of pause and resume, are what a strategy without a download
     * manager returns.
     */
    fun enableMobileData(): Int {
        return 0
    }

    // 下载并处理
    fun update(context: Context)

    fun pause(): Int {
        return 0
    }

    fun resume(): Int {
        return 0
    }

    val taskInfo: String
        get() = ""
}
