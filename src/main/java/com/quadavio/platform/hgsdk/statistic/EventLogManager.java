package com.quadavio.platform.hgsdk.statistic;

import android.content.Context;

import com.quadavio.eventlog.EventLog;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform SDK's event tracking through the event log of its app code (region cn): each
 * event carries its kind ("client", "ui", "game") and the SDK's app code and environment.
 */
public class EventLogManager {

    private static final String TAG = "EventLogManager";
    private static final EventLogManager sInstance = new EventLogManager();

    private final HashMap<String, Object> globalProperties = new HashMap<>();
    private EventLog eventLog;
    private HashMap<String, Object> payTempProperties = new HashMap<>();

    public static EventLogManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        globalProperties.put("hg_app_code", appId);
        globalProperties.put("hg_env", SDKConst.UrlInfo.getEnvironment());
        EventLog.setEnvironment(SDKConst.UrlInfo.getEnvironment());
        eventLog = EventLog.getInstance(context, appId, "cn");
        if (eventLog != null) {
            eventLog.setGlobalProperties(globalProperties);
        }
    }

    public void track(String eventName, Map<String, Object> params, String kind) {
        track(eventName, params, kind, false);
    }

    /**
     * doAndroidCache: set by callers whose event may be the app's last; the event log queues every
     * event alike.
     */
    public void track(String eventName, Map<String, Object> params, String kind, boolean doAndroidCache) {
        HashMap<String, Object> data = params == null ? new HashMap<>() : new HashMap<>(params);
        data.put("hg_event_kind", kind);
        if (eventLog == null) {
            ULog.i(TAG, "no event log for " + eventName);
            return;
        }
        eventLog.event(eventName, data);
    }

    /**
     * WeChat's answer to the payment under way; it goes with the payment's result event.
     */
    public void setPayTempProperty(HashMap<String, Object> properties) {
        payTempProperties = properties;
    }

    public HashMap<String, Object> takePayTempProperty() {
        HashMap<String, Object> properties = payTempProperties;
        payTempProperties = new HashMap<>();
        return properties;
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
