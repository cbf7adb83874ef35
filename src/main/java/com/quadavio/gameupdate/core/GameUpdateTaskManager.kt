/*
 * Runs at most one game update task at a time and holds it in `runningTask`. `update` takes the
 * cached update info, gets a strategy from `UpdateStrategyFactory` and starts a `GameUpdateTask`.
 * Later calls act on that task only when the given id matches its id string. The cancel paths and
 * `notifyTaskFinish` set `runningTask` back to null, which is what allows a new `update`. Task
 * records in `taskDao` and the folders under `GameUpdateGlobalContext.downloadPath` are cleared
 * either synchronously by `clearAllTask` or in the background on `workScope` by
 * `clearOutdatedTaskAndFile`.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.download.HGDownloadSDK
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object GameUpdateTaskManager {
    /**
     * `SupervisorJob` keeps one failed launch from cancelling the scope, so later
     * `clearOutdatedTaskAndFile` calls can still launch.
     */
    private val workScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    internal val taskDao = DatabaseManager.db.updateTaskDao()
    private val applicationContext = GameUpdateGlobalContext.application

    @Volatile
    private var runningTask: GameUpdateTask? = null

    /**
     * Task ids are kept as the decimal string of a millisecond time, so the id is turned into a
     * string to compare. When no task is running, the nullable receiver's `equals` gives false.
     */
    private fun checkTaskExist(taskId: Long): Boolean {
        return runningTask?.taskId.equals(taskId.toString())
    }

    /**
     * 同步调用
     * Returns 0 once the clearing, run on the IO dispatcher, is done, so an update started after
     * it is not cleared too.
     */
    fun clearAllTask(): Int {
        runBlocking(Dispatchers.IO) {
            // clear task records
            val taskRecordList = taskDao.queryAllTask()
            LogHelper.d("clear all ${taskRecordList.size} tasks")
            taskRecordList.forEach {
                if (checkTaskExist(it.taskId.toLong())) {
                    cancelAndClear(it.taskId.toLong())
                } else {
                    if (it.downloadId > 0)
                        HGDownloadSDK.getInstance().cancelAndClear(it.downloadId)
                }
            }
            // This catches a running task whose record was not in the list, since the loop leaves
            // `runningTask` null for any task it already cancelled.
            runningTask?.run {
                cancelAndClear(taskId.toLong())
            }
            // Records are deleted only after their downloads are cancelled, so no download id is
            // lost while its download is still active.
            taskDao.clearAll()

            // clear all file
            val updateDirectFile = File(GameUpdateGlobalContext.downloadPath)
            // This removes the whole download root, including every target-version folder.
            updateDirectFile.deleteRecursively()
        }
        return 0
    }

    fun clearOutdatedTaskAndFile() {
        // The work runs on the IO scope, so the caller returns at once.
        workScope.launch {
            val appCode = GameUpdateGlobalContext.application.packageName
            val appVersion = PackageUtils.getPackageVersion(GameUpdateGlobalContext.application, appCode)
            try {
                // clear outdated file
                // Target versions at or below the local one, compared as versions, not as text.
                val taskRecordList = taskDao.queryAllTask().filter { PackageUtils.compareVersion(it.targetVersion, appVersion) <= 0 }
                taskRecordList.forEach {
                    // Each target version has its own folder, for example `downloadPath/1.2`.
                    val updateDirectFile = File(GameUpdateGlobalContext.downloadPath + "/" + it.targetVersion)
                    if (updateDirectFile.exists()) {
                        updateDirectFile.deleteRecursively()
                        LogHelper.d("clear outdated direct ${updateDirectFile.absolutePath}")
                    }
                    if (it.downloadId > 0)
                        HGDownloadSDK.getInstance().cancelAndClear(it.downloadId)
                    LogHelper.d("clear outdated task ${it.taskId}")
                    taskDao.deleteTaskRecord(it.taskId)
                }

                // Records still in `MERGING` keep their database row. Only their merged apk,
                // `<taskId>_patch.apk`, is deleted.
                val mergingRecord = taskDao.queryTaskByStatus(TaskStatus.MERGING)
                mergingRecord.forEach { task->
                    val mergedApkFile = File("${GameUpdateGlobalContext.downloadPath}/${task.targetVersion}/${task.taskId}${UpdateStrategyFactory.PATCHED_APK_SUFFIX}")
                    if (mergedApkFile.exists()) {
                        LogHelper.d("clear outdated merge apk: ${mergedApkFile.name}")
                        mergedApkFile.delete()
                    }
                }
            } catch (e: SQLiteFullException) {
                LogHelper.e("clearOutdatedTaskAndFile exception: ${e.stackTraceToString()}")
            } catch (e: SQLiteDiskIOException) {
                LogHelper.e("clearOutdatedTaskAndFile exception: ${e.stackTraceToString()}")
            }

        }
    }

    /**
     * On failure this returns an `ApiCode` value. On success it returns the new task id, which is
     * the current time in milliseconds.
     */
    fun update(context: Context, updateType: Int, useMobileData: Boolean): Long {
        var ret: Long
        // The app code comes from the manifest metadata key `hgUpdateAppCode`, and it is the key
        // for the cached update info.
        val appCode = PackageUtils.getPackageMetadata(applicationContext, applicationContext.packageName, "hgUpdateAppCode")

        if (CacheUpdateInfoManager.getUpdateInfo(appCode) == null) {
            ret = ApiCode.NO_UPDATE_INFO_EXIST.toLong()
            return ret
        }
        // Only one task may exist, so a second `update` is refused until a cancel or
        // `notifyTaskFinish` clears the slot.
        if (runningTask != null) {
            LogHelper.i("appCode $appCode has running task")
            ret = ApiCode.HAS_TASK_RUNNING.toLong()
            return ret
        }
        val updateInfo = CacheUpdateInfoManager.getUpdateInfo(appCode)!!
        val downloadDirectFile = File("${GameUpdateGlobalContext.downloadPath}/${updateInfo.targetVersion}")
        // If the target-version folder cannot be created, this returns before any strategy or task
        // is built.
        if (!downloadDirectFile.exists()) {
            if (!downloadDirectFile.mkdirs()) {
                LogHelper.d("${downloadDirectFile.absolutePath} create fail")
                ret = ApiCode.INVALID_DOWNLOAD_PATH.toLong()
                return ret
            }
        }
        // This one value is both the return value and the task id. For example, 123456 becomes the
        // task id string "123456", which `checkTaskExist(123456)` then matches.
        ret = System.currentTimeMillis()
        // A null strategy returns `INVALID_UPDATE_TYPE`, and the folder created above is left in
        // place.
        val strategy =
            UpdateStrategyFactory.createUpdateStrategy(updateType, ret.toString(), updateInfo, useMobileData)
                ?: return ApiCode.INVALID_UPDATE_TYPE.toLong()

        updateInfo.updateType = updateType

        val updateTask = GameUpdateTask(ret.toString(), updateInfo, strategy)

        // The task is stored before `work` starts, so id checks made while it works already match.
        runningTask = updateTask
        EventLogManager.initUpdateTask(ret.toString(), updateInfo)
        updateTask.work(context)
        return ret
    }

    fun pause(taskId: Long): Int {
        // The `?:` fallback covers `runningTask` being cleared between the id check and the `let`.
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST
        return runningTask?.let {
            it.pauseTask()
        } ?: ApiCode.TASK_NOT_EXIST
    }

    fun resume(taskId: Long): Int {
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST
        return runningTask?.let {
            it.resumeTask()
        } ?: ApiCode.TASK_NOT_EXIST
    }

    fun install(taskId: Long): Int {
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST
        return runningTask?.let {
            it.install()
        } ?: ApiCode.TASK_NOT_EXIST
    }

    /**
     * 同步调用
     * 取消任务
     */
    fun cancel(taskId: Long): Int {
        // `cancelTask(false)` cancels without clearing, and the slot is freed whatever the result.
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST
        val ret = runningTask?.let {
            it.cancelTask(false)
        } ?: ApiCode.TASK_NOT_EXIST
        runningTask = null
        return ret
    }

    /**
     * 同步调用
     * 取消任务并清除
     */
    fun cancelAndClear(taskId: Long): Int {
        // Same as `cancel`, but `cancelTask(true)` is passed.
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST
        val ret = runningTask?.let {
            it.cancelTask(true)
        } ?: ApiCode.TASK_NOT_EXIST
        runningTask = null
        return ret
    }

    fun queryLatestGameUpdateInfo(callback: (LatestGameUpdateResult) -> Unit) {
        CacheUpdateInfoManager.updateUpdateInfo(callback)
    }

    /**
     * This returns either a byte estimate or an `ApiCode`. The requested type may not be greater
     * than the cached `updateType`.
     */
    fun queryEstimatedDownloadLength(updateType: Int): Long {
        val appCode = PackageUtils.getPackageMetadata(applicationContext, applicationContext.packageName, "hgUpdateAppCode")
        if (CacheUpdateInfoManager.getUpdateInfo(appCode) == null) return ApiCode.NO_UPDATE_INFO_EXIST.toLong()
        val gameUpdateInfo = CacheUpdateInfoManager.getUpdateInfo(appCode)!!
        if (gameUpdateInfo.updateType < updateType) return ApiCode.INVALID_UPDATE_TYPE.toLong()
        // Only full and patch updates have a length. Any other type that passes the check gives
        // `INVALID_UPDATE_TYPE`.
        return when (updateType) {
            UpdateType.FULL_PACKAGE_UPDATE -> gameUpdateInfo.estimatedDownloadFileLength
            UpdateType.PATCH_PACKAGE_UPDATE -> gameUpdateInfo.estimatedDownloadPatchLength
            else -> ApiCode.INVALID_UPDATE_TYPE.toLong()
        }
    }

    fun queryDownloadSpeed(taskId: Long): Long {
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST.toLong()
        return runningTask?.queryDownloadSpeed() ?: ApiCode.TASK_NOT_EXIST.toLong()
    }

    fun queryDownloadedLength(taskId: Long): Long {
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST.toLong()
        return runningTask?.queryDownloadedLength() ?: ApiCode.TASK_NOT_EXIST.toLong()
    }

    fun queryTotalDownloadLength(taskId: Long): Long {
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST.toLong()
        return runningTask?.queryTotalDownloadLength() ?: ApiCode.TASK_NOT_EXIST.toLong()
    }

    fun queryTaskState(taskId: Long): Int {
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST
        return runningTask?.getState() ?: ApiCode.TASK_NOT_EXIST
    }

    fun setNotificationTitle(titleConfig: String): Int {
        // SDK codes -108 and -109 become `DATA_PROCESS_ERROR`. Every other code, including 0, is
        // returned unchanged.
        var result = HGDownloadSDK.getInstance().setNotificationTitle(titleConfig)
        when (result) {
            -109,
            -108 -> {
                result = ApiCode.DATA_PROCESS_ERROR
            }
            0 -> {
                result = 0
            }
        }
        return result
    }

    fun notifyTaskFinish() {
        // A finished task is cancelled with clearing, and the slot is freed for the next `update`.
        runningTask?.cancelTask(true)
        runningTask = null
    }

    fun enableMobileData(taskId: Long): Int {
        if (!checkTaskExist(taskId)) return ApiCode.TASK_NOT_EXIST
        return runningTask?.enableMobileData() ?: ApiCode.TASK_NOT_EXIST
    }
}
