/*
 * Drives one game update through download, merge, install and the jump to a third party. work()
 * runs on an IO coroutine scope: it first tries to adopt a stored task row that matches the target
 * version or patch, otherwise inserts a fresh row, then registers itself as the strategy's
 * progress listener and calls strategy.update. Callbacks from the strategy arrive in onProgress
 * and onError, which turn raw codes into TaskStatus values, keep status and downloadProgressInfo
 * current, persist each change through taskDao and emit tracking events. The public action and
 * query methods read that same status to decide whether an action is allowed, and return ApiCode
 * values with 0 for success.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.quadavio.download.HGDownloadSDK
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.repo.GameUpdateTaskDao
import com.quadavio.gameupdate.repo.GameUpdateTaskEntity
import com.quadavio.gameupdate.strategy.IUpdateStrategy
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * One instance per taskId. updateInfo supplies the expected full-file and patch lengths used to
 * verify files on disk, while strategy does the download and merge work and owns downloadFileInfo.
 */
class GameUpdateTask(
    val taskId: String,
    private val updateInfo: GameUpdateInfo,
    private val strategy: IUpdateStrategy
) : UpdateTaskProgressListener {
    /**
     * Current TaskStatus, written by callbacks and by the work coroutine on IO threads and read by
     * the query and action methods. It starts as TASK_CREATING, which is also the status stored in
     * a fresh row when no record is resumed.
     */
    private var status: Int = TaskStatus.TASK_CREATING
    private var progress: Long = 0
    /**
     * Backs the length and speed getters. totalLength is filled in by work() from the strategy,
     * and the other two fields come from progress callbacks.
     */
    private val downloadProgressInfo = DownloadProgressInfo(0, 0, 0)
    private val taskDao: GameUpdateTaskDao = DatabaseManager.db.updateTaskDao()
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, so later launches
     * from cancelTask or install can still run after work() fails.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Statuses that onError still persists but does not report as update_leave_download events.
     */
    private val localErrors = arrayListOf(
        TaskStatus.MERGE_ERROR,
        TaskStatus.MERGE_STORAGE_LESS,
        TaskStatus.JUMP_THIRD_ERROR
    )

    /**
     * Looks for a stored record this task can continue and returns taskId when one is adopted, or
     * an empty string when work() must insert a new row. The first pass checks finished downloads
     * for the target version, and the second runs only if nothing was adopted, scanning the app's
     * rows for a continuable download or merge. Rows that fail the checks are deleted along with
     * their files, so stale records are cleaned up as a side effect.
     */
    private fun tryResumeTask(): String {
        var ret = ""
        var completeRecord: GameUpdateTaskEntity? = null
        for (record in taskDao.queryCompleteTaskByVersion(updateInfo.targetVersion)) {
            // A complete record counts only when its file exists with exactly downloadFileLength
            // bytes; for example, an expected 50 MB and a 49 MB file on disk sends both the row
            // and the file to deletion below.
            if (File(record.apkPath).exists() && File(record.apkPath).length() == updateInfo.downloadFileLength) {
                LogHelper.d("downloaded apk")
                // Status and finalApkPath are set before the update type check, so both branches
                // treat this task as already downloaded.
                status = TaskStatus.DOWNLOAD_COMPLETE
                strategy.downloadFileInfo?.finalApkPath = record.apkPath
                if (record.updateType == updateInfo.updateType) {
                    completeRecord = record
                    break
                } else {
                    // A finished file from a different update type is still reused. A new row
                    // under this taskId copies its downloadId and apkPath alongside this request's
                    // fields, the old row is dropped, and the early return skips the second pass.
                    ret = taskId
                    taskDao.insert(
                        GameUpdateTaskEntity(
                            taskId,
                            updateInfo.appCode,
                            record.downloadId,
                            updateInfo.localVersion,
                            updateInfo.localApkPath,
                            updateInfo.targetVersion,
                            status,
                            updateInfo.updateType,
                            strategy.downloadFileInfo?.md5 ?: "",
                            record.apkPath
                        )
                    )
                    taskDao.deleteTaskRecord(record.taskId)
                    return ret
                }
            } else {
                LogHelper.d("has complete record but file verify fail")
                File(record.apkPath).delete()
                taskDao.deleteTaskRecord(record.taskId)
            }
        }
        if (completeRecord == null) {
            for (record in taskDao.queryTaskByAppCode(updateInfo.appCode)) {
                // A row is continuable only if its update type and download md5 match and its
                // target version compares equal to or newer than the requested one. Anything else
                // is purged in the else branch, including its SDK download when downloadId is
                // positive.
                if (record.updateType == updateInfo.updateType
                    && record.downloadFileMd5 == strategy.downloadFileInfo?.md5
                    && PackageUtils.compareVersion(record.targetVersion, updateInfo.targetVersion) >= 0
                ) {
                    if (record.status == TaskStatus.MERGING ||
                        record.status == TaskStatus.MERGE_STORAGE_LESS
                    ) {
                        // An interrupted merge is continued only when the stored file's length
                        // equals downloadPatchLength, meaning the patch is fully on disk.
                        if (File(record.apkPath).exists() && File(record.apkPath).length() == updateInfo.downloadPatchLength) {
                            LogHelper.d("downloaded patch")
                            status = TaskStatus.MERGING
                            completeRecord = record
                            break
                        } else {
                            LogHelper.d("has merging record but patch verify fail")
                            File(record.apkPath).delete()
                            taskDao.deleteTaskRecord(record.taskId)
                        }
                    } else if (HGDownloadSDK.getInstance()
                            .getTaskState(record.downloadId) != -100
                    ) {
                        LogHelper.d("task status ${record.status} but download sdk has pause task")
                        completeRecord = record
                        break
                    } else {
                        LogHelper.d("task error status ${record.status}")
                        taskDao.deleteTaskRecord(record.taskId)
                    }
                } else {
                    taskDao.deleteTaskRecord(record.taskId)
                    File(record.apkPath).delete()
                    if (record.downloadId > 0) {
                        HGDownloadSDK.getInstance().cancelAndClear(record.downloadId)
                    }
                }
            }
        }

        // take over the resumable record under this task's id
        completeRecord?.let {
            // The adopted row is inserted again under this taskId with the current local APK path,
            // and its downloadId is handed to the strategy through setResumeDownloadId.
            it.taskId = taskId
            it.localApkPath = updateInfo.localApkPath
            taskDao.insert(it)
            strategy.setResumeDownloadId(it.downloadId)
            ret = it.taskId
        }

        return ret
    }

    /**
     * Maps a failure code from the strategy to a TaskStatus. Codes 202 to 209 map to fixed
     * statuses, and JUMP_THIRD_ERROR also tells the manager the task finished. Any other code is
     * kept as the status if it is above INTERNAL_ERROR and becomes INTERNAL_ERROR otherwise, so
     * code 301 yields INTERNAL_ERROR.
     */
    override fun onError(code: Int, msg: String?) {
        val oldStatus = status
        when (code) {
            202, 203 -> status = TaskStatus.FILE_WRITE_ERROR
            204 -> status = TaskStatus.DOWNLOAD_STORAGE_LESS
            205 -> status = TaskStatus.DOWNLOAD_URL_INVALID
            206 -> status = TaskStatus.DOWNLOAD_NET_ERROR
            207 -> status = TaskStatus.DOWNLOAD_NET_TIMEOUT
            208 -> status = TaskStatus.INTEGRITY_VERIFICATION_FAILED
            209 -> status = TaskStatus.CREATE_ERROR
            TaskStatus.JUMP_THIRD_ERROR -> {
                status = TaskStatus.JUMP_THIRD_ERROR
                GameUpdateTaskManager.notifyTaskFinish()
            }
            else -> status =
                if (code > TaskStatus.INTERNAL_ERROR) code else TaskStatus.INTERNAL_ERROR
        }

        // A repeated identical error is ignored, so each distinct transition is logged, tracked
        // and written only once.
        if (status != oldStatus) {
            LogHelper.i("status change from $oldStatus to $status")
            if (!localErrors.contains(status)) {
                var realMsg: String? = null
                // For code 301 the message gains the existence and read/write flags of the
                // strategy's download path, using an empty path when none is known.
                if (status == TaskStatus.INTERNAL_ERROR && code == 301) {
                    val realPath = (strategy.downloadFileInfo?.downloadPath ?: "")
                    realMsg =
                        "download sdk path invalid error 301: path [${realPath}], isExist: ${
                            File(realPath).exists()
                        },canRead: ${File(realPath).canRead()},canWrite: ${File(realPath).canWrite()}"
                }
                // Message precedence: the caller's msg first, then the 301 diagnostic, then
                // strategy.taskInfo.
                realMsg = msg ?: realMsg ?: strategy.taskInfo
                EventLogManager.track(
                    "update_leave_download",
                    hashMapOf(
                        "update_type" to strategy.updateTypeName,
                        "state" to status,
                        "code" to code,
                        "msg" to realMsg
                    )
                )
            }
            // A full or failing database changes status to DOWNLOAD_STORAGE_LESS in memory only,
            // with no further write. Any other exception propagates to whoever invoked the
            // callback.
            try {
                taskDao.updateStatusByTaskId(taskId, status)
            } catch (e: Exception) {
                if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                    LogHelper.e("update database exception: " + e.stackTraceToString())
                    status = TaskStatus.DOWNLOAD_STORAGE_LESS
                } else {
                    throw e
                }
            }
        }
    }

    /**
     * Maps progress codes from the strategy to TaskStatus values, and unknown codes leave status
     * unchanged so nothing is persisted. Speed and downloaded length are copied first whenever
     * progressInfo is given, but totalLength is never taken from it.
     */
    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        val oldStatus = this.status

        progressInfo?.let {
            downloadProgressInfo.downloadSpeed = it.downloadSpeed
            downloadProgressInfo.downloadedLength = it.downloadedLength
        }

        // Codes 101 and 112 map to the two downloading statuses and are the only ones that store
        // the incoming progress value; 102 and 113 map to the matching pause statuses.
        when (status) {
            101 -> {
                this.status = TaskStatus.DOWNLOADING_WITH_MOBILE
                this.progress = progress
            }
            102 -> {
                this.status = TaskStatus.DOWNLOAD_PAUSE_WITH_MOBILE
                // A pause is tracked only on entering it, not on repeated pause callbacks.
                if (this@GameUpdateTask.status != oldStatus) {
                    EventLogManager.track(
                        "update_leave_download",
                        hashMapOf(
                            "update_type" to strategy.updateTypeName,
                            "state" to this@GameUpdateTask.status
                        )
                    )
                }
            }
            107 -> {
                this.status = TaskStatus.TASK_CREATING
            }
            108 -> {
                this.status = TaskStatus.TASK_PAUSING
            }
            109 -> {
                this.status = TaskStatus.TASK_RESUMING
            }
            110 -> {
                this.status = TaskStatus.TASK_CANCELING
            }
            112 -> {
                this.status = TaskStatus.DOWNLOADING_NO_MOBILE
                this.progress = progress
            }
            113 -> {
                this.status = TaskStatus.DOWNLOAD_PAUSE_NO_MOBILE

                if (this@GameUpdateTask.status != oldStatus) {
                    EventLogManager.track(
                        "update_leave_download",
                        hashMapOf(
                            "update_type" to strategy.updateTypeName,
                            "state" to this@GameUpdateTask.status
                        )
                    )
                }
            }
            // Merging and completion both mean the download is done, so downloaded length is set
            // to the total and progress to 100.
            TaskStatus.MERGING -> {
                this.status = TaskStatus.MERGING
                downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                this@GameUpdateTask.progress = 100
            }
            TaskStatus.DOWNLOAD_COMPLETE -> {
                this.status = TaskStatus.DOWNLOAD_COMPLETE
                downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                this@GameUpdateTask.progress = 100
            }
            TaskStatus.TASK_JUMPING -> this.status = TaskStatus.TASK_JUMPING
            TaskStatus.TASK_JUMP_SUCCESS -> {
                this.status = TaskStatus.TASK_JUMP_SUCCESS
                GameUpdateTaskManager.notifyTaskFinish()
            }
        }

        // Same persistence rule as onError: only real transitions are written, and a storage
        // failure downgrades status to DOWNLOAD_STORAGE_LESS without a second write.
        if (this.status != oldStatus) {
            LogHelper.i("status change from $oldStatus to ${this.status}")
            try {
                taskDao.updateStatusByTaskId(this.taskId, this.status)
            } catch (e: Exception) {
                if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                    LogHelper.e("update database exception: " + e.stackTraceToString())
                    this@GameUpdateTask.status = TaskStatus.DOWNLOAD_STORAGE_LESS
                } else {
                    throw e
                }
            }
        }
    }

    fun getState(): Int {
        return this.status
    }

    fun queryTotalDownloadLength(): Long {
        return this.downloadProgressInfo.totalLength
    }

    fun queryDownloadedLength(): Long {
        return this.downloadProgressInfo.downloadedLength
    }

    fun queryDownloadSpeed(): Long {
        // Speed is reported only while downloading. In any other state, the ApiCode error value
        // comes back through the same Long return, so callers have to tell it apart from a speed.
        if (this.status == TaskStatus.DOWNLOADING_NO_MOBILE || this.status == TaskStatus.DOWNLOADING_WITH_MOBILE) {
            return downloadProgressInfo.downloadSpeed
        }
        return ApiCode.QUERY_DOWNLOAD_SPEED_STATUS_INVALID.toLong()
    }

    /**
     *  pause downloading task
     */
    fun pauseTask(): Int {
        var ret = ApiCode.PAUSE_STATUS_INVALID
        // Only the two downloading statuses may pause, and any strategy result other than -200
        // counts as success.
        if (status == TaskStatus.DOWNLOADING_NO_MOBILE ||
            status == TaskStatus.DOWNLOADING_WITH_MOBILE
        ) {
            val pauseRet = strategy.pause()
            LogHelper.d("pause result: $pauseRet")
            if (pauseRet != -200) {
                ret = 0
            }
        }
        return ret
    }

    /**
     *  resume downloading task
     */
    fun resumeTask(): Int {
        var ret = 0
        // Resuming is allowed from either pause status or from any error status above
        // INTERNAL_ERROR. INTERNAL_ERROR itself fails the strict comparison and returns
        // RESUME_STATUS_INVALID.
        if ((status == TaskStatus.DOWNLOAD_PAUSE_NO_MOBILE) ||
            (status == TaskStatus.DOWNLOAD_PAUSE_WITH_MOBILE) ||
            status > TaskStatus.INTERNAL_ERROR
        ) {
            val resumeRet = strategy.resume()
            LogHelper.d("resume result: $resumeRet")
            // Results -201 and -208 map to ApiCode errors; any other result counts as success and
            // is tracked as a new download start.
            if (resumeRet == -201) {
                ret = ApiCode.RESUME_STATUS_INVALID
            } else if (resumeRet == -208) {
                ret = ApiCode.RESUME_INVALID_WITH_MOBILE_DATA
            } else {
                EventLogManager.track(
                    "update_begin_download",
                    hashMapOf("update_type" to strategy.updateTypeName)
                )
            }
        } else {
            ret = ApiCode.RESUME_STATUS_INVALID
        }
        return ret
    }

    /**
     *  cancel downloading task, clear task record and download file
     *  @param clear if clear history record and apk file
     */
    fun cancelTask(clear: Boolean): Int {
        // The strategy is cancelled first. Record and file cleanup then runs on workScope, so
        // cancelTask returns 0 before the row is gone.
        strategy.cancel(clear)
        if (clear) {
            workScope.launch {
                // The stored apkPath is read before the row is deleted, because that row is where
                // this method finds the file to remove.
                val record = taskDao.queryRecordByTaskId(taskId)
                record?.let {
                    val file = File(it.apkPath)
                    if (file.exists()) {
                        file.delete()
                    }
                }
                taskDao.deleteTaskRecord(taskId)
            }
        }

        EventLogManager.track(
            "update_cancel_task",
            hashMapOf("update_type" to strategy.updateTypeName)
        )
        // Cancelling during an active download is also tracked as leaving the download with
        // TASK_FINISH; status itself is not changed here.
        if (status == TaskStatus.DOWNLOADING_NO_MOBILE || status == TaskStatus.DOWNLOADING_WITH_MOBILE) {
            EventLogManager.track(
                "update_leave_download",
                hashMapOf("update_type" to strategy.updateTypeName, "state" to TaskStatus.TASK_FINISH)
            )
        }

        return 0
    }

    fun enableMobileData(): Int {
        // Only the strategy result -209 is reported as an error; any other value returns 0.
        return if (strategy.enableMobileData() == -209) ApiCode.SET_ENABLE_MOBILE_DATA_STATUS_INVALID else 0
    }

    fun install(): Int {
        // Install is allowed only after DOWNLOAD_COMPLETE. The API 26+ install permission check
        // feeds only the tracking event and does not block the attempt.
        if (status == TaskStatus.DOWNLOAD_COMPLETE) {
            val canRequestPackageInstalls =
                if (Build.VERSION.SDK_INT >= 26) {
                    GameUpdateGlobalContext.getApplication().packageManager.canRequestPackageInstalls()
                } else {
                    true
                }
            EventLogManager.track(
                "update_begin_install",
                hashMapOf(
                    "update_type" to strategy.updateTypeName,
                    "allow_install" to if (canRequestPackageInstalls) 1 else 0
                )
            )
            try {
                val context = GameUpdateGlobalContext.getApplication()
                // The final APK must exist with exactly downloadFileLength bytes. A failed check,
                // or a null downloadFileInfo, lands in the catch block below.
                val downloadInfo = strategy.downloadFileInfo!!
                val installFile = File(downloadInfo.finalApkPath)
                if (!installFile.exists() || installFile.length() != updateInfo.downloadFileLength) {
                    throw IllegalArgumentException("install verify file error, file: ${installFile.absolutePath}, exits: ${installFile.exists()}, except length ${updateInfo.downloadFileLength} but ${installFile.length()}")
                }
                // From API 24 the file is shared as a FileProvider content URI with read
                // permission, using the authority packageName plus .apkprovider, which has to
                // match a provider declared in the manifest.
                if (android.os.Build.VERSION.SDK_INT >= 24) {
                    LogHelper.i("new android install way")
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(
                        FileProvider.getUriForFile(
                            context,
                            context.packageName + ".apkprovider",
                            installFile
                        ), "application/vnd.android.package-archive"
                    )
                    context.startActivity(intent)
                } else {
                    // Older releases get a plain file URI sent straight to the system package
                    // installer activity.
                    LogHelper.i("old android install way")
                    val fileUri = Uri.fromFile(installFile)
                    val initIntent = Intent()
                    initIntent.setClassName(
                        "com.android.packageinstaller",
                        "com.android.packageinstaller.PackageInstallerActivity"
                    )
                    initIntent.data = fileUri
                    initIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(initIntent)
                }
            } catch (e: Exception) {
                LogHelper.e("install exception: " + e.stackTraceToString())
                LogHelper.i("status change from $status to 2200")
                EventLogManager.track(
                    "update_leave_install",
                    hashMapOf(
                        "update_type" to strategy.updateTypeName,
                        "state" to status,
                        "msg" to e.stackTraceToString()
                    )
                )
                // The task and its stored row go to 2200, so the failure shows in its state.
                status = TaskStatus.INTERNAL_ERROR
                // The failed status is written on workScope, off the calling thread, and a
                // database failure there is only logged. install still returns 0 in this case, so
                // callers see the failure through getState.
                workScope.launch {
                    try {
                        taskDao.updateStatusByTaskId(taskId, TaskStatus.INTERNAL_ERROR)
                    } catch (e: Exception) {
                        LogHelper.e("update database exception: " + e.stackTraceToString())
                    }
                }
            }
        } else {
            return ApiCode.INSTALL_STATUS_INVALID
        }

        return 0
    }

    /**
     * Starts the task without blocking the caller. Inside the coroutine it resumes or inserts the
     * row, sets totalLength and tracks creation, then either starts the strategy or marks an
     * adopted finished download as complete.
     */
    fun work(context: Context) {
        workScope.launch {
            try {
                val canResume = tryResumeTask().isNotEmpty()
                // A new row starts with downloadId 0 and an apkPath joined from downloadPath and
                // fileName, so dir and game.apk give dir/game.apk; without downloadFileInfo the
                // path is empty.
                if (!canResume) {
                    // 插入数据库
                    taskDao.insert(
                        GameUpdateTaskEntity(
                            taskId,
                            updateInfo.appCode,
                            0,
                            updateInfo.localVersion,
                            updateInfo.localApkPath,
                            updateInfo.targetVersion,
                            status,
                            updateInfo.updateType,
                            strategy.downloadFileInfo?.md5 ?: "",
                            strategy.downloadFileInfo?.let {
                                it.downloadPath + "/" + it.fileName
                            } ?: ""
                        )
                    )
                }

                // totalLength is read from the strategy only here, after tryResumeTask, and stays
                // 0 when there is no downloadFileInfo.
                downloadProgressInfo.totalLength = strategy.downloadFileInfo?.downloadLength ?: 0

                EventLogManager.track(
                    "update_create_task",
                    hashMapOf(
                        "update_type" to strategy.updateTypeName,
                        "state" to 0,
                        "msg" to ""
                    )
                )

                // When tryResumeTask adopted a finished file, status is already DOWNLOAD_COMPLETE.
                // The strategy then never gets the listener or an update call, so no callbacks
                // follow.
                if (status != TaskStatus.DOWNLOAD_COMPLETE) {
                    strategy.setProgressListener(this@GameUpdateTask)
                    strategy.update(context)
                } else {
                    downloadProgressInfo.downloadedLength = downloadProgressInfo.totalLength
                    progress = 100
                }
            } catch (e: Exception) {
                // Any failure in resume, insert or update marks the task INTERNAL_ERROR, with the
                // same storage downgrade as the callbacks. Any other database exception is
                // rethrown inside the coroutine.
                LogHelper.e("update task exception: " + e.stackTraceToString())
                status = TaskStatus.INTERNAL_ERROR
                try {
                    taskDao.updateStatusByTaskId(taskId, status)
                } catch (e: Exception) {
                    if (e is SQLiteFullException || e is SQLiteDiskIOException) {
                        LogHelper.e("update database exception: " + e.stackTraceToString())
                        status = TaskStatus.DOWNLOAD_STORAGE_LESS
                    } else {
                        throw e
                    }
                }

                EventLogManager.track(
                    "update_create_task",
                    hashMapOf(
                        "update_type" to strategy.updateTypeName,
                        "state" to status,
                        "msg" to e.stackTraceToString()
                    )
                )
            }
        }
    }

}
