package com.quadavio.download.contacts;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

/**
 * The download SDK's events. They are dropped until the SDK has a context (init or onCreate).
 */
public class EventLogManager {
    private static final EventLogManager instance = new EventLogManager();
    private Context context;

    public static EventLogManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }
    }

    public void track(String eventId, HashMap<String, Object> data) {
        if (context == null) {
            return;
        }
        // EventLog (com.quadavio.eventlog) takes the event here once it has landed.
        Log.d("HGDownloadSDK", "event " + eventId + " " + data);
    }
}
