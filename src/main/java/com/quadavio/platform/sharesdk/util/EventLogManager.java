/*
 * Wraps two EventLog instances, one for the SDK's own events and one for game events. Each is
 * created only when both its app id and its region tag are set in the config. Global properties
 * are kept in local maps, and the whole matching map is pushed to its instance whenever a property
 * changes. The SDK map is seeded with version fields and a random track id for each manager. When
 * an instance is missing, tracking and property pushes are skipped, and only track logs a debug
 * line.
 */
package com.quadavio.platform.sharesdk.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.quadavio.eventlog.EventLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EventLogManager {

    private final EventLog eventLog;
    private final EventLog eventLogGame;

    private HashMap<String, Object> eventLogGlobalProperties = new HashMap<>();
    private HashMap<String, Object> eventLogGameGlobalProperties = new HashMap<>();


    public EventLogManager(@NonNull Context context, @NonNull EventLogConfig config, @NonNull String environment) {
        // Called on the EventLog class before either getInstance call, so the environment applies
        // to both instances.
        EventLog.setEnvironment(environment);
        //初始化基础的埋点属性
        eventLogGlobalProperties.clear();
        eventLogGameGlobalProperties.clear();
        eventLogGlobalProperties.put("sharesdk_vn", "1.1.3");
        eventLogGlobalProperties.put("sharesdk_vc", "113");
        // A fresh UUID is made on each construction, so two managers tag their SDK events with
        // different track ids.
        eventLogGlobalProperties.put("sharesdk_track_id", UUID.randomUUID().toString());


        //SDK 埋点接口
        if (config.getEventLogAppId() == null || config.getEventLogRegionTag() == null) {
            eventLog = null;
        } else {
            eventLog = EventLog.getInstance(context, config.getEventLogAppId(), config.getEventLogRegionTag());
            if (eventLog != null) {
                // Only the SDK instance receives properties at construction; the game instance
                // gets its map on the first setEventLogGameGlobalProperties call.
                eventLog.setGlobalProperties(eventLogGlobalProperties);
            }
        }

        //游戏埋点接口
        if (config.getEventLogGameAppId() == null || config.getEventLogGameRegionTag() == null) {
            eventLogGame = null;
        } else {
            eventLogGame = EventLog.getInstance(context, config.getEventLogGameAppId(), config.getEventLogGameRegionTag());
        }
    }

    /**
     * 设置游戏埋点 全局参数
     */
    public void setEventLogGameGlobalProperties(String propertyName, Object value) {
        if (eventLogGameGlobalProperties != null) {
            // The map is updated even when eventLogGame is null; since that field is final, such
            // values are stored but never sent.
            eventLogGameGlobalProperties.put(propertyName, value);
        }
        if (eventLogGame != null) {
            eventLogGame.setGlobalProperties(eventLogGameGlobalProperties);
        }
    }

    /**
     * 设置 SDK 埋点 全局参数
     */
    public void setEventLogGlobalProperties(String propertyName, Object value) {
        if (eventLogGlobalProperties != null) {
            eventLogGlobalProperties.put(propertyName, value);
        }
        if (eventLog != null) {
            // The whole map is re-sent rather than just the new key, so the instance always holds
            // every local property.
            eventLog.setGlobalProperties(eventLogGlobalProperties);
        }
    }

    /**
     * 发送 SDK 埋点 事件
     */
    public void track(String eventId, Map<String, Object> dataMap) {
        if (eventLog != null) {
            eventLog.event(eventId, dataMap);
        } else {
            // Only SDK events log when dropped; trackGame drops game events without a log line.
            Log.d("HGEventLog", "EVENTLOGISNULL");
        }
    }

    /**
     * 发送游戏埋点 事件
     */
    public void trackGame(String eventId, Map<String, Object> dataMap) {
        if (eventLogGame != null) {
            eventLogGame.event(eventId, dataMap);
        }
    }

    /**
     * 清理 SDK 埋点 全局属性
     */
    public void unSetGlobalProperties(String[] removeList) {

        if (eventLogGlobalProperties != null) {
            // Keys are removed both locally and on the instance, so a later setter, which re-sends
            // the whole map, does not bring them back.
            for (String key : removeList) {
                eventLogGlobalProperties.remove(key);
            }
        }
        if (eventLog != null) {
            eventLog.unsetGlobalProperties(removeList);
        }

    }


}
