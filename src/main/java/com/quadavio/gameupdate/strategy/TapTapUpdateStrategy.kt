/*
 * Hands the game update off to the TapTap SDK. customInfo is a JSON string holding clientId and
 * clientToken, which initialise the SDK before TapTapUpdate.updateGame is launched on the main
 * dispatcher. Progress and errors go to the listener given to setProgressListener, so it must be
 * set before update for any callbacks to arrive. JSON or init failures are reported synchronously
 * before update returns, while updateGame outcomes are reported later from the coroutine.
 */
package com.quadavio.gameupdate.strategy

import android.app.Activity
import android.content.Context
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.stackTraceToString
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.update.TapTapUpdate
import com.taptap.sdk.update.TapTapUpdateCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 跳转 taptap app 更新策略
 */
class TapTapUpdateStrategy(
    private val customInfo: String
) : IUpdateStrategy {

    override val updateTypeName = "taptap"

    /**
     * Null until setProgressListener is called; every report uses a safe call, so with no listener
     * progress and errors are silently dropped.
     */
    private var listener: UpdateTaskProgressListener? = null

    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    override fun update(context: Context) {
        LogHelper.d("jump taptap update")
        listener?.onProgress(TaskStatus.TASK_JUMPING, 0)

        // The begin event carries the raw customInfo as url before parsing, so it is recorded even
        // when the JSON is invalid.
        val urlEventAttrs = HashMap<String, Any?>()
        urlEventAttrs["update_type_int"] = UpdateType.JUMP_TAPTAP_UPDATE
        urlEventAttrs["url"] = customInfo
        EventLogManager.track("update_begin_jump", urlEventAttrs)

        val tapTapEventAttrs = HashMap<String, Any?>()
        tapTapEventAttrs["update_type_int"] = UpdateType.JUMP_TAPTAP_UPDATE
        try {
            // getString throws JSONException when customInfo is not JSON or lacks either key; that
            // lands in the outer catch, and the leave event then has no url because the url entry
            // is not yet set.
            val json = JSONObject(customInfo)
            val clientId = json.getString("clientId")
            val clientToken = json.getString("clientToken")
            tapTapEventAttrs["url"] = customInfo

            // 初始化 tap sdk
            TapTapSdk.init(
                context,
                TapTapSdkOptions(clientId, clientToken, 0)
            )

            // Without an Activity the SDK is still initialised, but updateGame is never launched.
            if (context is Activity) {
                // 开始更新
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        TapTapUpdate.updateGame(
                            context,
                            object : TapTapUpdateCallback {
                                override fun onCancel() {
                                    LogHelper.d("taptap onCancel")
                                }
                            }
                        )
                        // Success is recorded as soon as updateGame returns without throwing; a
                        // user cancel only logs and does not change this state.
                        tapTapEventAttrs["state"] = TaskStatus.TASK_JUMP_SUCCESS
                        // Here the listener is called on the IO dispatcher, whereas the
                        // synchronous error path calls it on the caller's thread.
                        withContext(Dispatchers.IO) {
                            listener?.onProgress(TaskStatus.TASK_JUMP_SUCCESS, 100)
                        }
                        EventLogManager.track("update_leave_jump", tapTapEventAttrs)
                    } catch (exception: Exception) {
                        LogHelper.e("taptap update exception: ${exception.stackTraceToString()}")
                        // The same error attrs as the outer catch: code 0, JUMP_THIRD_ERROR state
                        // and the stack trace as msg.
                        tapTapEventAttrs["code"] = 0
                        tapTapEventAttrs["state"] = TaskStatus.JUMP_THIRD_ERROR
                        tapTapEventAttrs["msg"] = exception.stackTraceToString()
                        withContext(Dispatchers.IO) { listener?.onError(TaskStatus.JUMP_THIRD_ERROR, exception.stackTraceToString()) }
                        EventLogManager.track("update_leave_jump", tapTapEventAttrs)
                    }
                }
            }
        } catch (exception: Exception) {
            LogHelper.e("taptap update exception: ${exception.stackTraceToString()}")
            tapTapEventAttrs["code"] = 0
            tapTapEventAttrs["state"] = TaskStatus.JUMP_THIRD_ERROR
            tapTapEventAttrs["msg"] = exception.stackTraceToString()
            listener?.onError(TaskStatus.JUMP_THIRD_ERROR, exception.stackTraceToString())
            EventLogManager.track("update_leave_jump", tapTapEventAttrs)
        }
    }
}
