package com.quadavio.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadavio.eventlog.utils.SDKContact;
import com.quadavio.testing.Collector;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** J20: the event log gathers the device info and uploads events in batches. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static EventLog log(String appId) {
        return EventLog.getInstance(RuntimeEnvironment.getApplication(), appId, "cn");
    }

    @Test
    public void eventReachesCollectorWithDeviceInfoAndGlobalProperties() throws Exception {
        String appId = "j20-" + System.nanoTime();
        EventLog log = log(appId);
        Map<String, Object> global = new HashMap<>();
        global.put("channel", "official");
        global.put("stale", 1);
        log.setGlobalProperties(global);
        log.unsetGlobalProperties(new String[]{"stale"});
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("stage", "1-7");
        log.event("stage_clear", attributes);
        log.event("stage_start", Collections.singletonMap("channel", "event's own"));

        List<JSONObject> events = Collector.events(Collector.await(appId, b -> !b.isEmpty()));
        assertEquals(2, events.size());
        JSONObject clear = events.get(0).getJSONObject("properties");
        assertEquals("stage_clear", events.get(0).getString("event"));
        assertEquals("1-7", clear.getString("stage"));
        assertEquals("official", clear.getString("channel"));
        assertFalse(clear.has("stale"));
        assertEquals("event's own", events.get(1).getJSONObject("properties").getString("channel"));

        JSONObject device = Collector.batches(appId).get(0).getJSONObject("device_info");
        assertEquals(ParameterClass.DeviceInfo.device_id, device.getString("device_id"));
        assertFalse(device.getString("device_id").isEmpty());
        assertEquals("", device.getString("oaid"));
        assertTrue(device.has("opengl_version"));
        assertEquals("com.quadavio.arknights", Collector.batches(appId).get(0).getJSONObject("app_info").getString("app_bd"));
    }
}
