package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.strategy.IUpdateStrategy
import com.quadavio.gameupdate.utils.LogHelper
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * One file download of an update task on HGDownloadSDK. The SDK saves under its own path (the
 * game's download path) and the versionId, the key the estimate in CacheUpdateInfoManager reads,
 * so a later download of the same package goes on from what a paused or cancelled one left.
 * While it runs, the task is polled on an IO thread and its status codes (1xx) and errors (2xx,
 * 301) are handed to the listener; once done, the file is moved into the update task's folder and
 * 105 is reported. -100 means the SDK no longer knows the task.
 */
class DownloadManager(
    private var downloadId: Long,
    private val listener: UpdateTaskProgressListener
) {
    private val sdk = HGDownloadSDK.getInstance()
    private val pollScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var pollJob: Job? = null

    /**
     * The new download id, or the SDK's error code (then reported as error 209).
     */
    fun download(context: Context, downloadFileInfo: DownloadFileInfo): Long {
        val file = HGDownloadFile(
            downloadFileInfo.downloadUrl, downloadFileInfo.downloadLength,
            downloadFileInfo.fileId, downloadFileInfo.fileName
        )
        val ret = sdk.download(
            context, downloadFileInfo.versionId, listOf(file), "",
            downloadFileInfo.versionId, false, false, false
        )
        LogHelper.i("download ${downloadFileInfo.versionId} result: $ret")
        if (ret <= 0) {
            listener.onError(209, "download sdk create task error $ret")
            return ret
        }
        downloadId = ret
        if (downloadFileInfo.useMobileData) {
            sdk.enableMobileData(downloadId)
        }
        poll()
        return ret
    }

    fun resume(): Int {
        val ret = sdk.resume(downloadId)
        poll()
        return ret
    }

    fun pause(): Int = sdk.pause(downloadId)

    fun cancel(clear: Boolean) {
        pollJob?.cancel()
        if (clear) sdk.cancelAndClear(downloadId) else sdk.cancel(downloadId)
    }

    fun enableMobileData(): Int = sdk.enableMobileData(downloadId)

    val taskInfo: String
        get() = sdk.getTaskInfo(downloadId) ?: ""

    private fun poll() {
        pollJob?.cancel()
        pollJob = pollScope.launch {
            while (isActive) {
                val state = sdk.getTaskState(downloadId)
                when {
                    state == 105 -> {
                        moveToTaskFolder()
                        sdk.finish(downloadId)
                        listener.onProgress(105, 100)
                        return@launch
                    }
                    state == -100 || state >= 200 -> {
                        listener.onError(state, taskInfo.ifEmpty { null })
                        return@launch
                    }
                    else -> {
                        val total = sdk.getTotalDownloadSize(downloadId)
                        val downloaded = sdk.getDownloadedSize(downloadId)
                        val progress = if (total > 0) downloaded * 100 / total else 0
                        listener.onProgress(
                            state, progress,
                            DownloadProgressInfo(sdk.getDownloadSpeed(downloadId), downloaded, total)
                        )
                    }
                }
                delay(POLL_INTERVAL)
            }
        }
    }

    /**
     * The SDK's folder of this versionId holds this task's file only: it goes to the task's folder,
     * where the task's record points.
     */
    private fun moveToTaskFolder() {
        val fileInfo = (listener as? IUpdateStrategy)?.downloadFileInfo ?: return
        val sdkFolder = File(File(GameUpdateGlobalContext.downloadPath).parentFile, fileInfo.versionId)
        sdkFolder.listFiles()?.filter { it.isFile }?.forEach {
            val target = File(fileInfo.downloadPath, it.name)
            target.delete()
            LogHelper.d("move ${it.absolutePath} to ${target.absolutePath}: ${it.renameTo(target)}")
        }
        sdkFolder.delete()
    }

    private companion object {
        const val POLL_INTERVAL = 200L
    }
}
