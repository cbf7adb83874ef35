/*
 * Asks a remote endpoint for the newest update of the running app, turns the JSON reply into a
 * GameUpdateInfo, and caches it per appCode for later reads. updateUpdateInfo collects the package
 * identity on the caller's thread, then does the blocking HTTP call on a background coroutine. On
 * a successful response it runs transGameUpdateInfoFromJson and then calEstimatedDownloadLength,
 * in that order, because the estimate needs the parsed version, md5 and lengths. The estimate is
 * built from stored download task records and from the download SDK, and stale records are deleted
 * along the way. Every request sends a tracking event and then reports a LatestGameUpdateResult
 * through the callback.
 */
package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadFile
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.CallbackResult
import com.quadavio.gameupdate.GameUpdateConst.RequestPath
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.repo.DatabaseManager
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.OkHttpUtils
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.getValidString
import com.quadavio.gameupdate.utils.stackTraceToString
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

object CacheUpdateInfoManager {

    /**
     * Dispatchers.IO suits the blocking HTTP and database calls. SupervisorJob keeps one failed
     * request coroutine from cancelling the scope for later requests.
     */
    private val workScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val appContext: Context

    /**
     * Keyed by appCode and replaced on each successful request. It is a concurrent map because the
     * IO coroutine writes it while callers may read it from other threads.
     */
    private val updateInfoMap = ConcurrentHashMap<String, GameUpdateInfo>()

    init {
        // This runs on first access to the object, so GameUpdateGlobalContext.application must
        // already be set by then.
        appContext = GameUpdateGlobalContext.application
    }

    /**
     * Returns null until a request for this appCode has reached the success branch of
     * updateUpdateInfo.
     */
    fun getUpdateInfo(appCode: String): GameUpdateInfo? {
        return updateInfoMap[appCode]
    }

    /**
     * Any exception here, such as a missing key or a non-numeric package_size, returns
     * GameUpdateInfo(action = 3). That fallback does not carry the appCode, versions or channels
     * passed in.
     */
    internal fun transGameUpdateInfoFromJson(
        appCode: String, localVersion: String, clientVersion: String,
        localApkPath: String, channel: String,
        subChannel: String, jsonStr: String
    ): GameUpdateInfo {
        try {
            val jsonObject = JSONObject(jsonStr)
            val gameUpdateInfo = GameUpdateInfo()
            gameUpdateInfo.appCode = appCode
            gameUpdateInfo.localVersion = localVersion
            gameUpdateInfo.clientVersion = clientVersion
            gameUpdateInfo.localApkPath = localApkPath
            gameUpdateInfo.channel = channel
            gameUpdateInfo.subChannel = subChannel
            gameUpdateInfo.action = jsonObject.getInt("action")
            gameUpdateInfo.state = jsonObject.getInt("state")
            // An action of -1 is rewritten to 3, and update_type, version and update_info are left
            // unread.
            if (gameUpdateInfo.action == -1) {
                gameUpdateInfo.action = 3
            } else {
                gameUpdateInfo.updateType = jsonObject.getInt("update_type")
                gameUpdateInfo.targetVersion = jsonObject.getValidString("version")
                // Actions 0 and 3 carry only the type and version, while every other action
                // requires an update_info object.
                if (gameUpdateInfo.action !in arrayOf(0, 3)) {
                    val updateInfoObj = jsonObject.getJSONObject("update_info")
                    // Any update type other than full or patch keeps only the custom_info text and
                    // has no download fields.
                    if (gameUpdateInfo.updateType !in arrayOf(UpdateType.FULL_PACKAGE_UPDATE, UpdateType.PATCH_PACKAGE_UPDATE)) {
                        gameUpdateInfo.customInfo = updateInfoObj.getValidString("custom_info")
                    } else {
                        val packageObj = updateInfoObj.getJSONObject("package")
                        gameUpdateInfo.downloadFileId = packageObj.getInt("file_id")
                        gameUpdateInfo.downloadUrl = packageObj.getValidString("url")
                        // The size arrives as a string, so a non-numeric value throws here and
                        // falls through to the action 3 fallback.
                        gameUpdateInfo.downloadFileLength =
                            packageObj.getValidString("package_size").toLong()
                        gameUpdateInfo.downloadFileMd5 = packageObj.getValidString("md5")
                        // 最后更新时 更新的目标的sub
                        gameUpdateInfo.targetChannel = packageObj.getValidString("sub_channel")
                        // 如果是增量请求处理增量信息
                        if (gameUpdateInfo.updateType == UpdateType.PATCH_PACKAGE_UPDATE) {
                            // A patch update needs both the package object read above and this
                            // patch object, so it fills both download sets.
                            val patchInfoObj = updateInfoObj.getJSONObject("patch")
                            gameUpdateInfo.downloadPatchFileId = patchInfoObj.getInt("file_id")
                            gameUpdateInfo.downloadPatchUrl = patchInfoObj.getValidString("url")
                            gameUpdateInfo.downloadPatchLength =
                                patchInfoObj.getValidString("package_size").toLong()
                            gameUpdateInfo.downloadPatchMd5 = patchInfoObj.getValidString("md5")
                        }
                    }
                }
            }
            return gameUpdateInfo
        } catch (e: Exception) {
            LogHelper.e("transGameUpdateInfoFromJson exception: ${e.stackTraceToString()}")
            return GameUpdateInfo(action = 3)
        }
    }

    /**
     * Sets the estimate to the full size first, then checks every resume record that matches the
     * appCode, full type, target version and md5. A record whose download is complete and whose
     * file has the expected length sets the estimate to 0. Otherwise the record is deleted.
     * Records still in progress ask the SDK how much is left. Records are visited in order, so a
     * later match overwrites an earlier estimate. Example: for a 100 MB package with a record the
     * SDK sizes at 40 MB left, the estimate becomes 40 MB.
     */
    internal fun calEstimatedDownloadLength(gameUpdateInfo: GameUpdateInfo) {
        val updateTaskDao = DatabaseManager.db.updateTaskDao()
        gameUpdateInfo.estimatedDownloadFileLength = gameUpdateInfo.downloadFileLength
        val historyFullApkTasks = updateTaskDao.queryResumeTaskRecord(
            gameUpdateInfo.appCode, UpdateType.FULL_PACKAGE_UPDATE, gameUpdateInfo.targetVersion, gameUpdateInfo.downloadFileMd5
        )
        for (historyTask in historyFullApkTasks) {
            if (historyTask.status == TaskStatus.DOWNLOAD_COMPLETE) {
                // 任务已经下载完成 判断文件是否符合预期
                if (File(historyTask.apkPath).exists()
                        && File(historyTask.apkPath).length() == gameUpdateInfo.downloadFileLength) {
                    // 完整文件已收到，他人无需下载完全包
                    gameUpdateInfo.estimatedDownloadFileLength = 0
                } else {
                    LogHelper.i("has complete history task but file is not expect")
                    updateTaskDao.deleteTaskRecord(historyTask.taskId)
                }
            } else {
                // 判断是否是同一个任务
                val estimatedRemainSize = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                    "update_${gameUpdateInfo.localVersion}_${gameUpdateInfo.targetVersion}_0",
                    listOf(HGDownloadFile(
                        gameUpdateInfo.downloadUrl,
                        gameUpdateInfo.downloadFileLength,
                        gameUpdateInfo.downloadFileId,
                        "${historyTask.taskId}${UpdateStrategyFactory.DOWNLOAD_APK_SUFFIX}"
                    ))
                )
                // If the remaining size equals the whole package, nothing from that record can be
                // reused. The record is deleted and the estimate is left as it was.
                if (estimatedRemainSize == gameUpdateInfo.downloadFileLength) {
                    // 请求固件的下载剩余大小 与全量包同样 直接删除
                    LogHelper.i("has history task but need download full apk")
                    updateTaskDao.deleteTaskRecord(historyTask.taskId)
                } else {
                    LogHelper.d(
                        "full update total ${gameUpdateInfo.downloadFileLength} " +
                                "estimated rest $estimatedRemainSize"
                    )
                    gameUpdateInfo.estimatedDownloadFileLength = estimatedRemainSize
                }
            }
        }
        // Patch estimates follow the same scheme as the full package, but use the patch md5 and
        // patch length and add the merge states.
        if (gameUpdateInfo.updateType == UpdateType.PATCH_PACKAGE_UPDATE) {
            gameUpdateInfo.estimatedDownloadPatchLength = gameUpdateInfo.downloadPatchLength
            val historyPatchTasks = updateTaskDao.queryResumeTaskRecord(
                gameUpdateInfo.appCode, UpdateType.PATCH_PACKAGE_UPDATE, gameUpdateInfo.targetVersion, gameUpdateInfo.downloadPatchMd5
            )
            for (historyTask in historyPatchTasks) {
                if (historyTask.status == TaskStatus.DOWNLOAD_COMPLETE) {
                    // 任务已经下载完成 判断文件是否符合预期
                    if (File(historyTask.apkPath).exists()
                            && File(historyTask.apkPath).length() == gameUpdateInfo.downloadFileLength
                    ) {
                        // 完整文件已收到，他人无需下载完全包
                        gameUpdateInfo.estimatedDownloadPatchLength = 0
                    } else {
                        LogHelper.i("has complete history task but file is not expect")
                        updateTaskDao.deleteTaskRecord(historyTask.taskId)
                    }
                } else if (historyTask.status in arrayOf(TaskStatus.MERGING, TaskStatus.MERGE_STORAGE_LESS)) {
                    // 任务已经下载完成 判断文件是否符合预期
                    if (File(historyTask.apkPath).exists()
                        && File(historyTask.apkPath).length() == gameUpdateInfo.downloadPatchLength
                    ) {
                        // 完整文件已收到，他人无需下载完全包
                        gameUpdateInfo.estimatedDownloadPatchLength = 0
                    } else {
                        LogHelper.i("has merging history task but file is not expect")
                        updateTaskDao.deleteTaskRecord(historyTask.taskId)
                    }
                } else {
                    // 判断是否是同一个任务
                    val estimatedRemainSize = HGDownloadSDK.getInstance().getEstimatedDownloadSize(
                        "update_${gameUpdateInfo.localVersion}_${gameUpdateInfo.targetVersion}_1",
                        listOf(HGDownloadFile(
                            gameUpdateInfo.downloadPatchUrl,
                            gameUpdateInfo.downloadPatchLength,
                            gameUpdateInfo.downloadPatchFileId,
                            "${historyTask.taskId}${UpdateStrategyFactory.DOWNLOAD_PATCH_SUFFIX}"
                        ))
                    )
                    // A remaining size equal to the whole patch means no progress can be reused,
                    // so the record is dropped.
                    if (estimatedRemainSize == gameUpdateInfo.downloadPatchLength) {
                        // 请求固件的下载剩余大小 与增量包同样 直接删除
                        LogHelper.i("has history task but need download full patch")
                        updateTaskDao.deleteTaskRecord(historyTask.taskId)
                    } else {
                        LogHelper.d(
                            "patch update total ${gameUpdateInfo.downloadPatchLength} " +
                                    "estimated rest $estimatedRemainSize")
                        gameUpdateInfo.estimatedDownloadPatchLength = estimatedRemainSize
                    }
                }
            }
        }
    }

    /**
     * The callback runs on the caller's thread only when appCode is empty; in every other case it
     * runs on an IO worker thread. Callers that touch UI must switch threads themselves.
     */
    fun updateUpdateInfo(callback: (LatestGameUpdateResult) -> Unit) {
        val application = GameUpdateGlobalContext.application
        val packageName = application.packageName
        val appCode =
            PackageUtils.getPackageMetadata(application, packageName, "hgUpdateAppCode")
        val sign = PackageUtils.getSignatureString(application)
        val mainApkPath = PackageUtils.getLocalApkPath(application, packageName)
        val localVersion = PackageUtils.getPackageVersion(application, packageName)
        val clientVersion = PackageUtils.getSystemLocalVersion(application, packageName)
        val channel =
            PackageUtils.getPackageMetadata(appContext, packageName, "hgUpdateChannel")
        val subChannel =
            PackageUtils.getPackageMetadata(appContext, packageName, "hgUpdateSubChannel")
        // File.length() returns 0 when the APK path does not exist, so the size parameter is then
        // sent as "0".
        val packageSize = File(mainApkPath).length()
        // Without an app code no request is made, and the result reports code 0 with action 3 at
        // once.
        if (appCode.isEmpty()) {
            callback.invoke(
                LatestGameUpdateResult(
                    code = 0,
                    action = 3
                )
            )
            return
        }
        workScope.launch {
            // Every try and catch branch below replaces this default before the event and the
            // callback use it.
            var apiResult = LatestGameUpdateResult(
                code = ApiCode.NET_REQUEST_INTERNAL_ERROR
            )
            var exceptionInfo = ""
            // An empty info object keeps target_sub_channel available for the event even when the
            // request fails.
            var gameUpdateInfo = GameUpdateInfo()
            try {
                val response = OkHttpUtils.syncHttpGet(
                    "${EnvConfigManager.getRemoteUrl()}${RequestPath.GET_LATEST_GAME_INFO}", mapOf(
                        "appcode" to appCode,
                        "channel" to channel,
                        "sub_channel" to subChannel,
                        "version" to localVersion,
                        "platform" to "Android",
                        "source" to PackageUtils.getSdkRequestSource(),
                        "sign" to sign,
                        "size" to packageSize.toString()
                    )
                )
                LogHelper.d("request last game info: $response")
                // A null response is reported as a server error rather than a network error.
                if (response == null) {
                    apiResult = LatestGameUpdateResult(
                        code = CallbackResult.SERVER_ERROR
                    )
                    exceptionInfo = "response is null"
                } else if (response.isSuccessful && response.body() != null) {
                    // The body is read as a string only once. A parse failure still reaches the
                    // lines below, so the fallback object is estimated, cached and reported with
                    // code 0 and action 3.
                    gameUpdateInfo = transGameUpdateInfoFromJson(
                        appCode, localVersion, clientVersion, mainApkPath,
                        channel, subChannel, response.body()!!.string()
                    )
                    // Estimating before the map write means readers of getUpdateInfo never see the
                    // info without its estimated lengths.
                    calEstimatedDownloadLength(gameUpdateInfo)
                    updateInfoMap[appCode] = gameUpdateInfo
                    LogHelper.d("update success\n$gameUpdateInfo")
                    apiResult = LatestGameUpdateResult(
                        code = 0,
                        version = gameUpdateInfo.targetVersion,
                        action = gameUpdateInfo.action,
                        updateType = gameUpdateInfo.updateType,
                        updateInfo = gameUpdateInfo.customInfo,
                        state = gameUpdateInfo.state
                    )
                } else {
                    // Non-2xx responses are reported as server errors, with the body text, or an
                    // empty string, used as the event message.
                    apiResult = LatestGameUpdateResult(
                        code = CallbackResult.SERVER_ERROR
                    )
                    exceptionInfo = response.body()?.string() ?: ""
                }
            } catch (e: Exception) {
                LogHelper.e("request latest game info exception: ${e.stackTraceToString()}")
                apiResult = LatestGameUpdateResult(
                    code = CallbackResult.NETWORK_ERROR
                )
                exceptionInfo = e.stackTraceToString()
            }
            // The event is built for every outcome and records the final result code and error
            // text.
            val eventInfo = hashMapOf<String, Any>(
                "appcode" to appCode,
                "local_version" to localVersion,
                "client_version" to clientVersion,
                "channel" to channel,
                "sub_channel" to subChannel,
                "target_sub_channel" to gameUpdateInfo.targetChannel,
                "source" to PackageUtils.getSdkRequestSource(),
                "sign" to sign,
                "code" to apiResult.code,
                "msg" to exceptionInfo
            )
            // Tracking happens before the callback, so the event is sent even if the callback
            // throws.
            EventLogManager.track("get_latest_game", eventInfo, false)
            callback.invoke(apiResult)
        }
    }
}
