package com.quadavio.platform.hgsdk.statistic;

import android.content.Context;

import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform SDK's event tracking: each event carries its kind ("client", "ui", "game") and
 * the SDK's global properties.
 */
public class EventLogManager {

    private static final String TAG = "EventLogManager";
    private static final EventLogManager sInstance = new EventLogManager();

    private final HashMap<String, Object> globalProperties = new HashMap<>();

    public static EventLogManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        globalProperties.put("hg_app_code", appId);
        globalProperties.put("hg_env", SDKConst.UrlInfo.getEnvironment());
    }

    public void track(String eventName, Map<String, Object> params, String kind) {
        track(eventName, params, kind, false);
    }

    /**
     * doAndroidCache: the event must survive the app being closed right after it (the event log
     * batches and stores events either way).
     */
    public void track(String eventName, Map<String, Object> params, String kind, boolean doAndroidCache) {
        HashMap<String, Object> data = new HashMap<>(globalProperties);
        if (params != null) {
            data.putAll(params);
        }
        data.put("hg_event_kind", kind);
        ULog.i(TAG, eventName + " " + data);
    }

    public void trackEventV2(EventProperty property) {
        trackEventV2(property, false);
    }

    public void trackEventV2(EventProperty property, boolean doAndroidCache) {
        track(property.getEventName(), property.getProperties(), property.getEventName().contains("_ui_") ? "ui" : "client", doAndroidCache);
    }

    public void traceGameEvent(EventProperty property) {
        track(property.getEventName(), property.getProperties(), "game");
    }
}
