package com.quadavio.gameupdate.core

import android.content.Context
import com.quadavio.eventlog.EventLog
import com.quadavio.gameupdate.model.GameUpdateInfo
import com.quadavio.gameupdate.utils.LogHelper

/**
 * The SDK's events, sent through EventLog under the SDK's own app id. Events tracked before init
 * are dropped. An event of the running task carries that task's attributes too.
 */
object EventLogManager {
    private const val APP_ID = "hg_game_update"
    private const val REGION_TAG = "cn"

    private var eventLog: EventLog? = null

    private val taskAttrs = HashMap<String, Any?>()

    fun init(context: Context) {
        if (eventLog == null) {
            eventLog = EventLog.getInstance(context, APP_ID, REGION_TAG)
        }
    }

    /**
     * Starts the attributes the events of a new task carry.
     */
    @Synchronized
    fun initUpdateTask(taskId: String, updateInfo: GameUpdateInfo) {
        taskAttrs.clear()
        taskAttrs["task_id"] = taskId
        taskAttrs["appcode"] = updateInfo.appCode
        taskAttrs["local_version"] = updateInfo.localVersion
        taskAttrs["target_version"] = updateInfo.targetVersion
        taskAttrs["channel"] = updateInfo.channel
        taskAttrs["sub_channel"] = updateInfo.subChannel
    }

    @Synchronized
    fun track(eventName: String, attrs: Map<String, Any?>, withTask: Boolean = true) {
        val data = HashMap<String, Any?>()
        if (withTask) {
            data.putAll(taskAttrs)
        }
        data.putAll(attrs)
        LogHelper.i("track $eventName: $data")
        eventLog?.event(eventName, data)
    }
}
