/*
 * Extends the full-package flow so that the downloaded file is a patch, which is merged with the
 * installed APK into a new APK. Download, resume and error handling come from the parent. After
 * the length check passes on status 105, patchApk runs HPatch.patch, stores the merged path in the
 * task table and in downloadPatchInfo.finalApkPath, and reports DOWNLOAD_COMPLETE. update skips
 * the download when the stored status is already MERGING, so an interrupted merge starts again
 * from the kept patch file. A cancel with clear sets a flag that makes a later successful merge
 * discard its output.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import android.database.sqlite.SQLiteDiskIOException
import android.database.sqlite.SQLiteFullException

import com.github.sisong.HPatch
import com.quadavio.gameupdate.GameUpdateConst.HPatchErrorCode
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateStrategyFactory
import com.quadavio.gameupdate.model.DownloadFileInfo
import com.quadavio.gameupdate.model.DownloadProgressInfo
import com.quadavio.gameupdate.repo.GameUpdateTaskEntity
import com.quadavio.gameupdate.utils.DecodeUtils
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString

import java.io.File

// 差分包下载策略
class PatchPackageUpdateStrategy(
    val taskId: String,
    val downloadPatchInfo: DownloadFileInfo
) :
    FullPackageUpdateStrategy(taskId, downloadPatchInfo) {
    override val updateTypeName: String
        get() = "patch"

    /**
     * Set by cancel(true) and never cleared, so it affects every merge that finishes afterwards on
     * this instance.
     */
    private var cancelClearFlag = false

    override fun cancel(clear: Boolean) {
        super.cancel(clear)
        if (clear) {
            cancelClearFlag = true
        }
    }

    override fun onProgress(status: Int, progress: Long, progressInfo: DownloadProgressInfo?) {
        listener?.onProgress(status, progress, progressInfo)
        when (status) {
            // Same check as the parent, but a match starts the merge instead of completing, and a
            // failure reports INTEGRITY_VERIFICATION_FAILED instead of 208.
            105 -> {
                val task = taskDao.queryRecordByTaskId(taskId) ?: return
                // 检查最终长度
                if (File(task.apkPath).exists()) {
                    val size = File(task.apkPath).length()
                    if (size == downloadPatchInfo.downloadLength) {
                        EventLogManager.track(
                            "update_leave_download", hashMapOf(
                                "update_type" to updateTypeName,
                                "state" to TaskStatus.MERGING
                            )
                        )
                        LogHelper.d("md5 verify success, start merge")
                        patchApk(task)
                    } else {
                        LogHelper.d("length verify fail, downloaded $size but expect ${downloadPatchInfo.downloadLength}")
                        listener?.onError(
                            TaskStatus.INTEGRITY_VERIFICATION_FAILED,
                            "length verify fail, downloaded $size but expect ${downloadPatchInfo.downloadLength}"
                        )
                    }
                } else {
                    LogHelper.d("download file [${task.apkPath}] not exist")
                    listener?.onError(
                        TaskStatus.INTEGRITY_VERIFICATION_FAILED,
                        "download file [${task.apkPath}] not exist"
                    )
                }
            }
        }
    }

    private fun patchApk(record: GameUpdateTaskEntity) {
        // 回调已经在合并中了
        listener?.onProgress(TaskStatus.MERGING, 100)
        EventLogManager.track("update_begin_merge", hashMapOf())
        // 埋点
        val map = hashMapOf<String, Any>()
        // With taskId "t1" and downloadPath "/dl", the output is "/dl/t1" followed by
        // PATCHED_APK_SUFFIX.
        val patchedApkName = "$taskId${UpdateStrategyFactory.PATCHED_APK_SUFFIX}"
        val newApkPath = "${downloadPatchInfo.downloadPath}/${patchedApkName}"
        // 如果之前合并的apk没删除掉，那么删除
        val originApk = File(newApkPath)
        // Removes output left by an earlier merge, so the patch writes a fresh file.
        originApk.delete()

        try {
            val startTime = System.currentTimeMillis()
            // The inputs are the installed APK at localApkPath and the downloaded patch at
            // apkPath; the merged file goes to newApkPath.
            val ret = HPatch.patch(record.localApkPath, record.apkPath, newApkPath, -1)
            val cost = System.currentTimeMillis() - startTime
            LogHelper.i("patch result: $ret, cost: $cost")
            when (ret) {
                HPatchErrorCode.HPATCH_SUCCESS -> {
                    // 删除差分包
                    File(record.apkPath).delete()
                    // The merge has already run to the end; the flag only decides whether its
                    // output is kept.
                    if (cancelClearFlag) {
                        LogHelper.i("patch success but task cancel and clear")
                        // 删除新的合并文件
                        val newApkFile = File(newApkPath)
                        newApkFile.delete()
                    } else {
                        // 数据库记录赋值合并成功的apk
                        taskDao.updateApkPathByTaskId(taskId, newApkPath)
                        downloadPatchInfo.finalApkPath = newApkPath
                        listener?.onProgress(TaskStatus.DOWNLOAD_COMPLETE, 100)
                        map["state"] = TaskStatus.DOWNLOAD_COMPLETE
                        map["merge_time"] = cost
                    }
                }
                // Only the partial output is removed; the downloaded patch stays on disk.
                HPatchErrorCode.HPATCH_FILEWRITE_NO_SPACE_ERROR -> {
                    //删除新合入的
                    File(newApkPath).delete()
                    listener?.onError(TaskStatus.MERGE_STORAGE_LESS)
                    map["state"] = TaskStatus.MERGE_STORAGE_LESS
                    map["code"] = ret
                }
                else -> {
                    // 删除差分包
                    File(record.apkPath).delete()
                    // 删除新的文件
                    File(newApkPath).delete()
                    listener?.onError(TaskStatus.MERGE_ERROR)
                    map["state"] = TaskStatus.MERGE_ERROR
                    map["code"] = ret
                    // Along with the code, the event records whether the local APK exists and what
                    // its MD5 is; by this point both the patch and the output have been deleted.
                    map["msg"] =
                        "install verify file error, file: ${record.localApkPath}, exits: ${File(record.localApkPath).exists()}, md5: ${
                            DecodeUtils.getFileMd5(
                                record.localApkPath
                            )
                        }"
                }
            }
        } catch (e: Throwable) {
            LogHelper.e("patch $newApkPath exception: ${e.stackTraceToString()}")
            // The only database call inside the try is updateApkPathByTaskId, so a full or failing
            // database is reported as DOWNLOAD_STORAGE_LESS and the merged file is kept; any other
            // throwable deletes the output and reports MERGE_ERROR.
            val code = when (e) {
                is SQLiteFullException, is SQLiteDiskIOException -> {
                    TaskStatus.DOWNLOAD_STORAGE_LESS
                }
                else -> {
                    // 删除新的文件
                    File(newApkPath).delete()
                    TaskStatus.MERGE_ERROR
                }
            }
            listener?.onError(code)
            map["state"] = code
            map["msg"] = e.stackTraceToString()
        } finally {
            // Runs on every path, so update_leave_merge is always sent; after a successful merge
            // that was cancelled with clear, the map is empty.
            EventLogManager.track("update_leave_merge", map)
        }
    }

    override fun update(context: Context) {
        // Without a task record, neither the download nor the merge starts.
        val task = taskDao.queryRecordByTaskId(taskId) ?: return
        // A stored MERGING status sends the stored patch straight to patchApk, without the length
        // check that onProgress performs.
        if (task.status == TaskStatus.MERGING) {
            LogHelper.d("merging task, skip download start merge")
            // 直接跳到合并逻辑
            patchApk(task)
        } else {
            super.update(context)
        }
    }
}
