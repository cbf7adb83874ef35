/*
 * Exposes the update SDK as one static facade whose @JvmStatic entry points can be called from
 * Java or through a native bridge. init records the application context and download path, starts
 * the download and event-log SDKs and clears outdated tasks. It then returns at once, while
 * checkSdkInitValid settles the shared volatile state on the IO dispatcher. Each task and query
 * method from update onward forwards to GameUpdateTaskManager only when state equals
 * SDK_INIT_SUCCESS. queryLatestGameUpdateInfo instead waits out an init in progress and reports
 * the outcome as JSON through an HGNativeCallback.
 */
package com.quadavio.gameupdate

import android.content.Context
import android.content.pm.PackageManager
import com.quadavio.download.HGDownloadSDK
import com.quadavio.download.contacts.HGDownloadConfig
import com.quadavio.gameupdate.GameUpdateConst.ApiCode
import com.quadavio.gameupdate.GameUpdateConst.CallbackResult
import com.quadavio.gameupdate.GameUpdateConst.SDKState
import com.quadavio.gameupdate.core.EnvConfigManager
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.GameUpdateGlobalContext
import com.quadavio.gameupdate.core.GameUpdateTaskManager
import com.quadavio.gameupdate.model.LatestGameUpdateResult
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString
import com.quadavio.nativebridge.HGNativeCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONException
import org.json.JSONObject
import java.io.File

@Suppress("unused")
object GameUpdateSdk {

    /**
     * 初始化状态
     * 0 未初始化、1 初始化中、2 已初始化
     * 1101 超时失败、1102 下载路径不可用
     */
    @Volatile
    private var state: Int = SDKState.SDK_NEED_INIT

    private const val CALLBACK_GAMEOBJECT_NAME = "(hggameupdate_callback)"

    /**
     * Besides returning the current env, this stores the application context, so queryUpdateConfig
     * can work even if init has not run.
     */
    @JvmStatic
    fun getEnv(context: Context): String {
        GameUpdateGlobalContext.application = context.applicationContext
        return EnvConfigManager.env
    }

    /**
     * Returns 0 whatever value is passed.
     */
    @JvmStatic
    fun setEnv(env: String): Int {
        EnvConfigManager.env = env
        return 0
    }

    @JvmStatic
    fun init(context: Context, initConfig: String): Int {
        // Only a finished or running init short-circuits. A state left at INVALID_DOWNLOAD_PATH or
        // SDK_INIT_ERROR lets a later call rerun the whole sequence. The skipped call still tracks
        // update_init_sdk with result 0.
        if (state == SDKState.SDK_INIT_SUCCESS || state == SDKState.SDK_INITING) {
            EventLogManager.track("update_init_sdk", hashMapOf("msg" to "", "result" to 0), false)
            return 0
        }
        // Set before any work, so a concurrent queryLatestGameUpdateInfo waits instead of
        // reporting SDK_NOT_INIT.
        state = SDKState.SDK_INITING
        // Malformed JSON is only logged; the default path is kept and init carries on.
        var downloadPath: String = ""
        try {
            val jObj = JSONObject(initConfig)
            downloadPath = jObj.optString("downloadPath")
        } catch (ex: JSONException) {
            LogHelper.e("initConfig: $initConfig invalid: ${ex.stackTraceToString()}")
        }
        GameUpdateGlobalContext.application = context.applicationContext
        // This SDK's own files go in a gameupdate subfolder, while HGDownloadConfig gets the bare
        // path: for downloadPath /data/game the folder is /data/game/gameupdate.
        GameUpdateGlobalContext.downloadPath = downloadPath + "/gameupdate"
        // 初始化 env 配置
        EnvConfigManager.init()
        // 初始化 SDK
        val downloadConfig = HGDownloadConfig(downloadPath)
        HGDownloadSDK.getInstance().init(context, downloadConfig)
        HGDownloadSDK.getInstance().onCreate(context.applicationContext)
        // 初始化上报 SDK
        EventLogManager.init(context.applicationContext)
        // SDK 初始化后先清理旧任务数据
        GameUpdateTaskManager.clearOutdatedTaskAndFile()
        // 检查 SDK 初始化后是否可用
        checkSdkInitValid()
        // Returns 0 even when the async check later fails; the real outcome shows up in state and
        // in the update_init_sdk event.
        return 0
    }

    /**
     * Runs on a fresh IO scope once per init. It is the only code here that moves state out of
     * SDK_INITING, and each of its paths ends with SDK_INIT_SUCCESS, INVALID_DOWNLOAD_PATH or
     * SDK_INIT_ERROR.
     */
    private fun checkSdkInitValid() {
        // 启动协程做异步处理
        CoroutineScope(Dispatchers.IO).launch inner@ {
            try {
                val file = File(GameUpdateGlobalContext.downloadPath)
                // 创建目录失败返回异常, 后续流程不再继续
                if (!file.exists() && !file.mkdirs()) {
                    LogHelper.e("${GameUpdateGlobalContext.downloadPath} mkdirs fail")
                    state = CallbackResult.INVALID_DOWNLOAD_PATH
                    // Path failures return before the tracking at the end, so no update_init_sdk
                    // event is sent for them.
                    return@inner
                }
            } catch (ex: Exception) {
                LogHelper.e("init download path exception: ${ex.stackTraceToString()}")
                state = CallbackResult.INVALID_DOWNLOAD_PATH
                return@inner
            }

            // 检查 HGDownload SDK 是否初始化成功
            var downloadSdkState = 0
            // 10s 用于协程超时判断
            withTimeoutOrNull(10000L) {
                // Polls HGDownloadSDK every 100 ms, about 100 times within the 10 s window. A
                // value of 100 means ready and any negative value means failure; both end the loop
                // early.
                while (true) {
                    downloadSdkState = HGDownloadSDK.getInstance().sdkState
                    if (downloadSdkState == 100) {
                        // init 成功
                        LogHelper.i("init success")
                        state = SDKState.SDK_INIT_SUCCESS
                        break
                    } else if (downloadSdkState < 0) {
                        // init 失败
                        LogHelper.e("init failed: $downloadSdkState")
                        break
                    }
                    delay(100L)
                }
            }
            val result: HashMap<String, Any> = hashMapOf("msg" to "")
            // Reached after success, after a negative download state, or after the timeout, which
            // leaves state at SDK_INITING. For example, a download state of -1 and a timeout both
            // report SDK_INIT_ERROR as the result.
            if (state != SDKState.SDK_INIT_SUCCESS) {
                LogHelper.e("loop timeout but download sdk state = $downloadSdkState")
                state = CallbackResult.SDK_INIT_ERROR
                result["result"] = state
            } else {
                result["result"] = 0
            }
            EventLogManager.track("update_init_sdk", result, false)
        }
    }

    /**
     * Needs the application context from getEnv or init. getApplicationInfo can throw
     * NameNotFoundException, which is declared for Java callers.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
    fun queryUpdateConfig(): String {
        val context = GameUpdateGlobalContext.application
        val packageName = context.packageName
        val pm = context.packageManager
        val jObj = JSONObject()
        val metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
        // With no metadata bundle the result is an empty JSON object; otherwise all four hgUpdate
        // keys are read through PackageUtils.
        if (metaData != null) {
            jObj.put("hgUpdateAppCode", PackageUtils.getPackageMetadata(context, packageName, "hgUpdateAppCode"))
            jObj.put("hgUpdateChannel", PackageUtils.getPackageMetadata(context, packageName, "hgUpdateChannel"))
            jObj.put("hgUpdateSubChannel", PackageUtils.getPackageMetadata(context, packageName, "hgUpdateSubChannel"))
            jObj.put("hgUpdateVersion", PackageUtils.getPackageMetadata(context, packageName, "hgUpdateVersion"))
        }
        return jObj.toString()
    }

    @JvmStatic
    @JvmOverloads
    fun queryLatestGameUpdateInfo(callback: HGNativeCallback) {
        // Runs on the IO dispatcher so the wait for init never blocks the caller. The
        // callback is invoked from a background thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Serializes each result to JSON and hands it to the native callback. The early exits
            // and GameUpdateTaskManager share this wrapper.
            val callbackWrapper: (info: LatestGameUpdateResult) -> Unit =
                { info: LatestGameUpdateResult ->
                    LogHelper.i("getLatest callback: ${info.toJson()}")
                    callback.onResult(info.toJson())
                }
            if (state == SDKState.SDK_NEED_INIT) {
                // 未初始化
                callbackWrapper(LatestGameUpdateResult(CallbackResult.SDK_NOT_INIT))
                return@launch
            } else if (state == SDKState.SDK_INITING) {
                // 若 SDK 正在初始化中等待
                LogHelper.d("wait init loop job")
                // This wait has no timeout of its own. It ends when checkSdkInitValid, bounded by
                // its 10 s poll, moves state on.
                while (state == SDKState.SDK_INITING) delay(100L)
            }
            // For a failed init, the state value itself becomes the result code.
            if (state == SDKState.SDK_INIT_SUCCESS) {
                // SDK 已初始化
                GameUpdateTaskManager.queryLatestGameUpdateInfo(callbackWrapper)
            } else {
                // 1101 超时失败、1102 下载路径不可用
                // 回调通知 state 状态
                callbackWrapper(LatestGameUpdateResult(state))
            }
        }
    }

    @JvmStatic
    fun update(context: Context, updateType: Int, useMobileData: Boolean): Long {
        LogHelper.d("[update] updateType: $updateType, useMobileData: $useMobileData")
        // From here on, every method returns ApiCode.SDK_NO_INIT for any state other than
        // SDK_INIT_SUCCESS, so a failed init reads the same as a missing one. Long-returning
        // methods widen that code with toLong.
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT.toLong()
        } else {
            GameUpdateTaskManager.update(context, updateType, useMobileData)
        }
    }

    /**
     * Takes a task id, presumably one returned by update, and the result is whatever
     * GameUpdateTaskManager reports.
     */
    @JvmStatic
    fun enableMobileData(taskId: Long): Int {
        LogHelper.d("[enableMobileData] taskId: $taskId")
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.enableMobileData(taskId)
        }
    }

    @JvmStatic
    fun pause(taskId: Long): Int {
        LogHelper.d("[pause] taskId: $taskId")
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.pause(taskId)
        }
    }

    @JvmStatic
    fun resume(taskId: Long): Int {
        LogHelper.d("[resume] taskId: $taskId")
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.resume(taskId)
        }
    }

    @JvmStatic
    fun cancel(taskId: Long): Int {
        LogHelper.d("[cancel] taskId: $taskId")
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.cancel(taskId)
        }
    }

    @JvmStatic
    fun cancelAndClear(taskId: Long): Int {
        LogHelper.d("[cancelAndClear] taskId: $taskId")
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.cancelAndClear(taskId)
        }
    }

    @JvmStatic
    fun install(taskId: Long): Int {
        LogHelper.d("[install] taskId: $taskId")
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.install(taskId)
        }
    }

    @JvmStatic
    fun queryEstimatedDownloadLength(updateType: Int): Long {
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT.toLong()
        } else {
            GameUpdateTaskManager.queryEstimatedDownloadLength(updateType)
        }
    }

    @JvmStatic
    fun queryTotalDownloadLength(taskId: Long): Long {
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT.toLong()
        } else {
            GameUpdateTaskManager.queryTotalDownloadLength(taskId)
        }
    }

    @JvmStatic
    fun queryDownloadedLength(taskId: Long): Long {
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT.toLong()
        } else {
            GameUpdateTaskManager.queryDownloadedLength(taskId)
        }
    }

    @JvmStatic
    fun queryDownloadSpeed(taskId: Long): Long {
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT.toLong()
        } else {
            GameUpdateTaskManager.queryDownloadSpeed(taskId)
        }
    }

    @JvmStatic
    fun queryTaskState(taskId: Long): Int {
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.queryTaskState(taskId)
        }
    }

    /**
     * titleConfig is passed through unparsed; only the init gate is checked here.
     */
    @JvmStatic
    fun setNotificationTitle(titleConfig: String): Int {
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.setNotificationTitle(titleConfig)
        }
    }

    /**
     * Unlike cancelAndClear, this takes no task id and acts on all tasks through
     * GameUpdateTaskManager.
     */
    @JvmStatic
    fun clearAllTask(): Int {
        LogHelper.d("[clearAllTask]")
        return if (state != SDKState.SDK_INIT_SUCCESS) {
            ApiCode.SDK_NO_INIT
        } else {
            GameUpdateTaskManager.clearAllTask()
        }
    }
}
