/*
 * Sends the player to an external link for the update, using the Google Play opener or a generic
 * app-link opener depending on updateType. Everything runs on the caller's thread: it reports
 * TASK_JUMPING, tracks update_begin_jump, opens customInfo, then reports success or an error to
 * the listener.
 */
package com.quadavio.gameupdate.strategy

import android.content.Context
import com.quadavio.gameupdate.GameUpdateConst.TaskStatus
import com.quadavio.gameupdate.GameUpdateConst.UpdateType
import com.quadavio.gameupdate.core.EventLogManager
import com.quadavio.gameupdate.core.UpdateTaskProgressListener
import com.quadavio.gameupdate.utils.LogHelper
import com.quadavio.gameupdate.utils.PackageUtils
import com.quadavio.gameupdate.utils.stackTraceToString

/**
 * 跳转链接更新策略
 */
class UrlUpdateStrategy(
    private val customInfo: String,
    private val updateType: Int
) : IUpdateStrategy {

    /**
     * Only JUMP_BILIBILI_UPDATE maps to bilibili; any other updateType value reports googleplay.
     */
    override val updateTypeName = if (updateType == UpdateType.JUMP_BILIBILI_UPDATE) "bilibili" else "googleplay"

    private var listener: UpdateTaskProgressListener? = null

    override fun setProgressListener(listener: UpdateTaskProgressListener) {
        this.listener = listener
    }

    override fun update(context: Context) {
        LogHelper.d("jump url update")
        listener?.onProgress(TaskStatus.TASK_JUMPING, 0)
        val eventAttrs = HashMap<String, Any?>()
        eventAttrs["update_type_int"] = updateType
        try {
            val tempEventAttrs = HashMap<String, Any?>()
            tempEventAttrs["update_type_int"] = updateType
            tempEventAttrs["url"] = customInfo
            EventLogManager.track("update_begin_jump", tempEventAttrs)

            // Set only after the begin event is tracked, so if that tracking throws, the leave
            // event has no url.
            eventAttrs["url"] = customInfo

            if (updateType == UpdateType.JUMP_GOOGLE_PLAY_UPDATE) {
                PackageUtils.openGooglePlayLink(context, customInfo)
            } else {
                PackageUtils.openAppLink(context, customInfo)
            }
            eventAttrs["state"] = TaskStatus.TASK_JUMP_SUCCESS
            listener?.onProgress(TaskStatus.TASK_JUMP_SUCCESS, 100)
        } catch (exception: java.lang.Exception) {
            LogHelper.e("url update exception: ${exception.stackTraceToString()}")
            eventAttrs["code"] = 0
            eventAttrs["state"] = TaskStatus.JUMP_THIRD_ERROR
            eventAttrs["msg"] = exception.stackTraceToString()
            listener?.onError(TaskStatus.JUMP_THIRD_ERROR, exception.stackTraceToString())
        } finally {
            // The finally block makes update_leave_jump fire once per call, with either the
            // success state or the error fields.
            EventLogManager.track("update_leave_jump", eventAttrs)
        }
    }
}
