package com.quadavio.download.contacts;

import android.content.Context;

import com.quadavio.download.BuildConfig;
import com.quadavio.eventlog.EventLog;

import java.util.HashMap;

/**
 * The download SDK's events, sent through EventLog under the SDK's own app id. They are dropped
 * until the SDK has a context (init or onCreate).
 */
public class EventLogManager {
    private static final EventLogManager instance = new EventLogManager();
    private Context context;
    private EventLog eventLog;

    public static EventLogManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
            eventLog = EventLog.getInstance(this.context, BuildConfig.OLAPAppId, BuildConfig.regionCode);
        }
    }

    public void track(String eventId, HashMap<String, Object> data) {
        if (eventLog != null) {
            eventLog.event(eventId, data);
        }
    }
}
