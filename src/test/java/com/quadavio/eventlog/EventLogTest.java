/*
 * Tests EventLog against the StandIn collector, which keeps the uploaded batches for each app id.
 * Each test takes an instance for a fresh app id, logs events, then blocks in Collector.await
 * until enough events have arrived before it checks their content and order. The tests cover
 * global properties merged into events, device and app info sent with a batch, batch sizes, and
 * oversized events that are not delivered. They also check that when uploads fail the log holds
 * only its newest events, in order.
 */
package com.quadavio.eventlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** The event log gathers the device info and uploads events in batches. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    /**
     * Runs once for the class, so the collector is up before any EventLog is made.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * Every test uses region "cn"; the last test shows that "us" gives null for an app id.
     */
    private static EventLog log(String appId) {
        return EventLog.getInstance(RuntimeEnvironment.getApplication(), appId, "cn");
    }

    @Test
    public void eventReachesCollectorWithDeviceInfoAndGlobalProperties() throws Exception {
        // The nanoTime suffix keeps this test's batches apart from earlier runs and other tests in
        // Collector.
        String appId = "j20-" + System.nanoTime();
        EventLog log = log(appId);
        Map<String, Object> global = new HashMap<>();
        global.put("channel", "official");
        global.put("stale", 1);
        log.setGlobalProperties(global);
        // "stale" is removed before any event is logged, so no event may carry it, while "channel"
        // stays global.
        log.unsetGlobalProperties(new String[]{"stale"});
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("stage", "1-7");
        log.event("stage_clear", attributes);
        // The event's own "channel" must win over the global value of the same key, as checked
        // further down.
        log.event("stage_start", Collections.singletonMap("channel", "event's own"));

        // Only the first non-empty upload is awaited, so the count of 2 expects both events to go
        // in one batch.
        List<JSONObject> events = Collector.events(Collector.await(appId, b -> !b.isEmpty()));
        assertEquals(2, events.size());
        JSONObject clear = events.get(0).getJSONObject("properties");
        assertEquals("stage_clear", events.get(0).getString("event"));
        assertEquals("1-7", clear.getString("stage"));
        assertEquals("official", clear.getString("channel"));
        assertFalse(clear.has("stale"));
        assertEquals("event's own", events.get(1).getJSONObject("properties").getString("channel"));

        // Device and app info go with each batch, and only the first batch is read.
        JSONObject device = Collector.batches(appId).get(0).getJSONObject("device_info");
        assertEquals(ParameterClass.DeviceInfo.device_id, device.getString("device_id"));
        assertFalse(device.getString("device_id").isEmpty());
        assertEquals("", device.getString("oaid"));
        assertTrue(device.has("opengl_version"));
        // the address the IPv6 endpoint saw and the risk labels, fetched at start (risk control is on in the asset)
        assertTrue(device.has("ipv6") && device.has("risk_labels"));
        assertEquals("com.quadavio.arknights", Collector.batches(appId).get(0).getJSONObject("app_info").getString("app_bd"));
    }

    /**
     * Waits until the app's batches hold at least count events in all, and answers those events in
     * upload order. The predicate cannot throw checked exceptions, so JSON errors are rethrown
     * unchecked.
     */
    private static List<JSONObject> awaitEvents(String appId, int count) throws Exception {
        return Collector.events(Collector.await(appId, b -> {
            try {
                return Collector.events(b).size() >= count;
            } catch (Exception e) { // the stand-in's batches are JSON objects with events
                throw new IllegalStateException(e);
            }
        }));
    }

    @Test
    public void fullBatchesGoAtOnceTheRestAtTheIntervalWithoutOversizedEvents() throws Exception {
        String appId = "batch-" + System.nanoTime();
        EventLog log = log(appId);
        // The bound is inclusive, so with a batch size of B this logs 2B+1 ticks: two full
        // batches, plus one tick that must wait for the interval.
        for (int n = 0; n <= 2 * SDKContact.BATCH_SIZE; n++) {
            log.event("tick", Collections.singletonMap("n", n));
        }
        // MAX_SIZE characters in one value make the event too large, so it is never delivered.
        log.event("big", Collections.singletonMap("data", new String(new char[SDKContact.MAX_SIZE])));
        log.event("after", null);

        // With B as the batch size, 2B+1 ticks plus "after" make 2B+2 events, and the oversized
        // event is not among them.
        List<JSONObject> events = awaitEvents(appId, 2 * SDKContact.BATCH_SIZE + 2);
        List<JSONObject> batches = Collector.batches(appId);
        // The first batch is full because it went out as soon as B events were queued.
        assertEquals(SDKContact.BATCH_SIZE, batches.get(0).getJSONArray("events").length());
        for (JSONObject batch : batches) {
            assertTrue(batch.getJSONArray("events").length() <= SDKContact.BATCH_SIZE);
        }
        assertEquals(2 * SDKContact.BATCH_SIZE + 2, events.size());
        for (int n = 0; n <= 2 * SDKContact.BATCH_SIZE; n++) {
            // Tick n must sit at index n, so order holds across batches.
            assertEquals(n, events.get(n).getJSONObject("properties").getInt("n"));
        }
        assertEquals("after", events.get(events.size() - 1).getString("event"));
    }

    @Test
    public void unreachableCollectorKeepsTheNewestEvents() throws Exception {
        // An empty app id gives no instance.
        assertNull(log(""));
        assertNull(EventLog.getInstance(RuntimeEnvironment.getApplication(), "app", "us"));
        String appId = "keep-" + System.nanoTime();
        EventLog log = log(appId);
        EventLog.setEnvironment("dev");
        try {
            EventLog.setEnvironment("moon");
            // dev's collector host does not resolve here, so every batch fails and waits
            for (int n = 0; n <= SDKContact.MAX_EVENT_SIZE; n++) {
                log.event("tick", Collections.singletonMap("n", n));
            }
        } finally {
            // Restores prod even if logging fails, so the held events can reach the collector and
            // later tests use prod.
            EventLog.setEnvironment("prod");
        }

        awaitEvents(appId, SDKContact.MAX_EVENT_SIZE);
        // The extra second lets any further upload arrive, so the exact count below is meaningful.
        Thread.sleep(1000);
        List<JSONObject> events = Collector.events(Collector.batches(appId));
        assertEquals(SDKContact.MAX_EVENT_SIZE, events.size());
        // M events that rise strictly and end at n = M, taken from 0..M, can only be 1..M, so just
        // the oldest event (n = 0) was dropped.
        assertEquals(SDKContact.MAX_EVENT_SIZE, events.get(events.size() - 1).getJSONObject("properties").getInt("n"));
        for (int i = 1; i < events.size(); i++) {
            assertTrue(events.get(i).getJSONObject("properties").getInt("n") > events.get(i - 1).getJSONObject("properties").getInt("n"));
        }
    }
}
