package com.quadavio.eventlog;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.eventlog.utils.LogHelper;
import com.quadavio.eventlog.utils.SDKContact;
import com.quadavio.eventlog.utils.Tools;
import com.quadavio.eventlog.utils.UrlConfig;
import com.quadavio.eventlog.utils.Utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event log of one app id in one region. Events are queued and uploaded in batches to the
 * region's batch_event endpoint: every BATCH_INTERVAL ms, or at once when BATCH_SIZE events come
 * to wait. A batch holds at most BATCH_SIZE events and MAX_SIZE bytes, with the device and app info; an
 * event larger than that is dropped. At most MAX_EVENT_SIZE events wait or upload (the oldest
 * waiting give way), and a batch that fails to upload waits for the next turn.
 */
public class EventLog {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Map<String, EventLog> instances = new HashMap<>();
    private static String appKey;

    private final String appId;
    private final String regionTag;
    private final Map<String, Object> globalProperties = new HashMap<>();
    private final LinkedList<String> pending = new LinkedList<>();
    private int uploading = 0;
    private final ScheduledExecutorService uploader;

    private EventLog(String appId, String regionTag) {
        this.appId = appId;
        this.regionTag = regionTag;
        uploader = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "HGEventLog-" + appId);
            thread.setDaemon(true);
            return thread;
        });
        uploader.scheduleWithFixedDelay(this::upload, SDKContact.BATCH_INTERVAL, SDKContact.BATCH_INTERVAL, TimeUnit.MILLISECONDS);
    }

    public static void enableLog(boolean enable) {
        LogHelper.setEnabled(enable);
    }

    /**
     * The event log of appId in regionTag ("cn" or "sg"), one per pair. The first call gathers
     * the device info. Null for a missing argument or a region without a collector.
     */
    public static synchronized EventLog getInstance(Context context, String appId, String regionTag) {
        if (context == null || TextUtils.isEmpty(appId) || UrlConfig.getInstance().getBatchEvent(regionTag) == null) {
            LogHelper.Log(2, "EventLog needs a context, an app id and a known region: " + appId + ", " + regionTag);
            return null;
        }
        String key = appId + "@" + regionTag;
        EventLog eventLog = instances.get(key);
        if (eventLog == null) {
            Tools.getInstance().init(context.getApplicationContext(), regionTag, null);
            eventLog = new EventLog(appId, regionTag);
            instances.put(key, eventLog);
        }
        return eventLog;
    }

    /** The app's own event log: the one of the pair named by setAppLog, once getInstance made it; null before. */
    public static synchronized EventLog getAppInstance() {
        return instances.get(appKey);
    }

    /** Names the app id and region of the app's own event log, apart from the SDKs' logs. */
    public static synchronized void setAppLog(String appId, String regionTag) {
        appKey = appId + "@" + regionTag;
    }

    /** "dev", "staging" or "prod"; anything else keeps the current environment. */
    public static void setEnvironment(String environment) {
        try {
            Tools.getInstance().setRemote(Tools.REMOTE.valueOf(environment));
        } catch (IllegalArgumentException | NullPointerException e) {
            LogHelper.Log(1, "Unknown environment:" + environment);
        }
    }

    /** Added to every later event; a key given again takes the new value. */
    public synchronized void setGlobalProperties(Map<String, Object> properties) {
        if (properties != null) globalProperties.putAll(properties);
    }

    public synchronized void unsetGlobalProperties(String[] keys) {
        if (keys == null) return;
        for (String key : keys) globalProperties.remove(key);
    }

    public void userLoginEvent(String userId, Map<String, Object> attributes) {
        event("user_login", with(attributes, "user_id", userId));
    }

    public void characterLoginEvent(String roleId, String serverId, Map<String, Object> attributes) {
        Map<String, Object> properties = with(attributes, "role_id", roleId);
        properties.put("server_id", serverId);
        event("character_login", properties);
    }

    public void appStartEvent(String channel1, String channel2, boolean coldStart, Map<String, Object> attributes) {
        Map<String, Object> properties = with(attributes, "channel1", channel1);
        properties.put("channel2", channel2);
        properties.put("cold_start", coldStart);
        event("app_start", properties);
    }

    private static Map<String, Object> with(Map<String, Object> attributes, String key, Object value) {
        Map<String, Object> properties = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
        properties.put(key, value);
        return properties;
    }

    /** Queues the event with the global properties and the attributes (which win on a clash). */
    public void event(String eventName, Map<String, Object> attributes) {
        if (TextUtils.isEmpty(eventName)) {
            LogHelper.Log(2, "event without a name dropped");
            return;
        }
        String text;
        try {
            JSONObject properties;
            synchronized (this) {
                properties = new JSONObject(globalProperties);
            }
            if (attributes != null) {
                for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                    properties.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
            text = new JSONObject().put("event", eventName).put("ts", System.currentTimeMillis())
                    .put("properties", properties).toString();
        } catch (JSONException | NullPointerException e) {
            LogHelper.Log(2, "event " + eventName + " dropped:" + e);
            return;
        }
        boolean sendNow;
        synchronized (pending) {
            if (pending.size() + uploading >= SDKContact.MAX_EVENT_SIZE) {
                pending.removeFirst();
                LogHelper.Log(1, "event queue full, oldest event dropped");
            }
            pending.addLast(text);
            // a full batch goes at once; while the collector fails, waiting events wait for the next turn
            sendNow = pending.size() == SDKContact.BATCH_SIZE || Tools.getInstance().isEnableRealTimeSend();
        }
        if (sendNow) uploader.execute(this::upload);
    }

    /** Uploads batches until none wait or one fails; a failed batch goes back to the front. */
    private void upload() {
        Utils.refreshNetState();
        while (true) {
            String header;
            try {
                header = new JSONObject().put("app_id", appId).put("region", regionTag)
                        .put("device_info", ParameterClass.toJson(ParameterClass.DeviceInfo.class))
                        .put("app_info", ParameterClass.toJson(ParameterClass.AppInfo.class)).toString();
            } catch (JSONException e) {
                LogHelper.Log(2, "batch header failed:" + e);
                return;
            }
            // the events go in as ,"events":[...] before the header's closing brace
            int size = size(header) + ",\"events\":[]".length();
            List<String> batch = new ArrayList<>();
            synchronized (pending) {
                while (!pending.isEmpty() && batch.size() < SDKContact.BATCH_SIZE) {
                    int eventSize = size(pending.getFirst()) + 1;
                    if (size + eventSize > SDKContact.MAX_SIZE) {
                        if (!batch.isEmpty()) break;
                        pending.removeFirst();
                        LogHelper.Log(2, "event over " + SDKContact.MAX_SIZE + " bytes dropped");
                        continue;
                    }
                    size += eventSize;
                    batch.add(pending.removeFirst());
                }
                uploading = batch.size();
            }
            if (batch.isEmpty()) return;
            boolean sent = post(header.substring(0, header.length() - 1) + ",\"events\":[" + String.join(",", batch) + "]}");
            synchronized (pending) {
                uploading = 0;
                if (!sent) pending.addAll(0, batch);
            }
            if (!sent) return;
        }
    }

    private static int size(String text) {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

    private boolean post(String body) {
        String url = UrlConfig.getInstance().getBatchEvent(regionTag);
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, body)).build();
        try (Response response = Utils.getHttpClient().newCall(request).execute()) {
            LogHelper.Log(0, "batch to " + url + " answered " + response.code());
            return response.isSuccessful();
        } catch (Exception e) {
            LogHelper.Log(1, "batch to " + url + " failed:" + e);
            return false;
        }
    }
}
