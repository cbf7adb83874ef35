/*
 * Drives one full-package download through DownloadManager and checks the downloaded file before
 * it reports completion. update either starts a new download and stores its id in the task table,
 * or resumes the id injected through setResumeDownloadId. DownloadManager calls back into this
 * object, which forwards every progress and error event to the external listener. On status 105,
 * or on error -100, it compares the file at the record's apkPath with the expected length, then
 * reports DOWNLOAD_COMPLETE or error 208. setResumeDownloadId must be called before anything
 * touches downloadManager, because the manager captures the id when it is first created.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context

import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.core.DownloadManager
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString

import java.io.File

// 全量包下载策略
open class FullPackageUpdateStrategy(
    private val taskId: String,
    override val downloadFileInfo: DownloadFileInfo
) : IUpdateStrategy,
    UpdateTaskProgressListener {
    /**
     * Sent as update_type in every tracking event; the patch subclass overrides it.
     */
    override val updateTypeName: String
        get() = "package"

    protected val taskDao = DatabaseManager.db.updateTaskDao()

    // 由外部注入的已经存在的下载任务id
    private var resumeDownloadId: Long = 0

    /**
     * Lazy, so it is created on first use with whatever resumeDownloadId holds at that moment; a
     * later setResumeDownloadId does not reach a manager that already exists.
     */
    protected val downloadManager by lazy {
        DownloadManager(resumeDownloadId, this)
    }

    /**
     * Protected so the patch subclass can report merge progress and errors through the same
     * listener; it stays null until setProgressListener, and every call on it is skipped while it
     * is null.
     */
    protected var listener: UpdateTaskProgressListener? = null

    override fun setResumeDownloadId(downloadId: Long) {
        resumeDownloadId = downloadId
    }

    override fun enableMobileData(): Int {
        return downloadManager.enableMobileData()
    }

    override fun cancel(clear: Boolean) {
        downloadManager.cancel(clear)
    }

    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    override fun update(context: Context) {
        // Zero means no earlier download id was injected, so a fresh download starts; any other
        // value resumes that download.
        if (resumeDownloadId == 0L) {
            LogHelper.d("new task, download it")
            val newDownloadId = downloadManager.download(context, downloadFileInfo)
            // Only a positive id is stored; a database failure is logged and swallowed, so the
            // download keeps running.
            if (newDownloadId > 0) {
                // 更新下载id
                try {
                    taskDao.updateDownloadIdByTaskId(taskId, newDownloadId)
                } catch (e: Exception) {
                    LogHelper.e("update database exception: ${e.stackTraceToString()}")
                }
            }
        } else {
            LogHelper.d("resume task, resume it: $resumeDownloadId")
            downloadManager.resume()
        }
        EventLogManager.track("update_begin_download", hashMapOf("update_type" to updateTypeName))
    }

    override fun pause(): Int {
        return downloadManager.pause()
    }

    override fun resume(): Int {
        return downloadManager.resume()
    }

    override val taskInfo: String
        get() = downloadManager.taskInfo

    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        // Every status is forwarded first, so for 105 the listener sees the raw status before
        // DOWNLOAD_COMPLETE or the error.
        listener?.onProgress(status, progress, progressInfo)
        // 状态处理
        when (status) {
            105 -> {
                // Without a task record, nothing further is reported.
                val task = taskDao.queryRecordByTaskId(taskId) ?: return
                // 检查最终长度
                if (File(task.apkPath).exists()) {
                    val size = File(task.apkPath).length()
                    // Needs an exact byte match: with downloadLength 1048576 and a file of 1048000
                    // bytes, error 208 is sent with both sizes.
                    if (size == downloadFileInfo.downloadLength) {
                        LogHelper.d("length verify success")
                        downloadFileInfo.finalApkPath = task.apkPath
                        listener?.onProgress(TaskStatus.DOWNLOAD_COMPLETE, 100)
                        EventLogManager.track(
                            "update_leave_download", hashMapOf(
                                "update_type" to updateTypeName,
                                "state" to TaskStatus.DOWNLOAD_COMPLETE
                            )
                        )
                    } else {
                        LogHelper.d("length verify fail, downloaded $size but expect ${downloadFileInfo.downloadLength}")
                        listener?.onError(
                            208,
                            "length verify fail, downloaded $size but expect ${downloadFileInfo.downloadLength}"
                        )
                    }
                } else {
                    LogHelper.d("download file [${task.apkPath}] not exist")
                    listener?.onError(
                        208,
                        "download file [${task.apkPath}] not exist"
                    )
                }
            }
        }
    }

    override fun onError(code: Int, msg: String?) {
        when (code) {
            -100 -> {
                onProgress(105, 100)
            }

            204 -> {
                LogHelper.i("task $taskId space not enough")
                // cancel(true) runs before the listener hears of error 204.
                downloadManager.cancel(true)
                listener?.onError(code, msg)
            }

            else -> {
                listener?.onError(code, msg)
            }
        }
    }
}
