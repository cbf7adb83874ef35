package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.eventlog.EventLog;
import com.quadavio.testing.Collector;
import com.quadavio.testing.StandIn;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** J19: the example game's BI plug-in sends its events through the app's event log. */
@RunWith(RobolectricTestRunner.class)
public class GameBISDKTest {

    private ExampleGameActivity game;
    private final String mark = "mark-" + System.nanoTime();

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void startGame() {
        game = Robolectric.setupActivity(ExampleGameActivity.class);
        // In the game the privacy notice's agreement (J2) gets the app's event log from these params.
        SDKParams params = U8SDK.getInstance().getSDKParams();
        EventLog.getInstance(game, params.getString("EventLog_AppID_PR"), params.getString("EventLog_RegionTag_PR"));
    }

    /** The events of the app whose batches hold an event with the mark in its properties. */
    private List<JSONObject> eventsUpTo(String event) throws Exception {
        List<JSONObject> events = Collector.events(Collector.await(null, b -> {
            try {
                return index(Collector.events(b), event) >= 0;
            } catch (Exception e) { // the stand-in's batches are JSON objects with events
                throw new IllegalStateException(e);
            }
        }));
        assertTrue(event + " with " + mark + " arrives", index(events, event) >= 0);
        return events;
    }

    private int index(List<JSONObject> events, String event) {
        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).optString("event").equals(event) && events.get(i).toString().contains(mark)) return i;
        }
        return -1;
    }

    @Test
    public void gameStartSendsAppStartThenDeviceInfoAndLoginsFollow() throws Exception {
        game.gameBI.setData(13, "{\"graphicsName\":\"" + mark + "\",\"cpu\":\"x\"}");
        game.gameBI.setData(9, "{\"userId\":\"" + mark + "\"}");
        game.gameBI.setData(10, "{\"roleId\":\"" + mark + "\",\"serverId\":\"s1\"}");

        List<JSONObject> events = eventsUpTo("device_info");
        JSONObject device = events.get(index(events, "device_info")).getJSONObject("properties");
        assertEquals(0, device.getInt("status"));
        assertTrue(device.has("vulkan_instance_ver") && device.has("open_gl_ver"));
        assertEquals("x", device.getString("cpu"));
        int appStart = -1;
        for (int i = 0; i < index(events, "device_info"); i++) {
            if (events.get(i).optString("event").equals("app_start")) appStart = i;
        }
        JSONObject start = events.get(appStart).getJSONObject("properties");
        assertEquals("1", start.getString("channel1"));
        assertEquals("quadavio", start.getString("channel2"));
        assertEquals(mark, events.get(index(events, "user_login")).getJSONObject("properties").getString("user_id"));
        assertEquals("s1", events.get(index(events, "character_login")).getJSONObject("properties").getString("server_id"));
    }

    @Test
    public void emulatorSendsAtOnceAndBadLoginsSendNothing() throws Exception {
        game.gameBI.setData(13, "{\"emulator_ver\":\"" + mark + "\",\"graphicsName\":\"g\"}");
        game.gameBI.setData(9, "{\"user\":\"" + mark + "\"}");
        game.gameBI.setData(9, "not json " + mark);
        game.gameBI.setData(10, "{\"roleId\":\"" + mark + "\"}");
        game.gameBI.setData(10, "{\"roleId\":\"" + mark + "\",\"serverId\":\"" + mark + "\"}");

        List<JSONObject> events = eventsUpTo("character_login");
        JSONObject device = events.get(index(events, "device_info")).getJSONObject("properties");
        assertFalse(device.has("status"));
        assertEquals("g", device.getString("graphics_name"));
        assertEquals(-1, index(events, "user_login"));
        int logins = 0;
        for (JSONObject event : events) {
            if (event.toString().contains(mark) && event.getString("event").equals("character_login")) logins++;
        }
        assertEquals(1, logins);
    }
}
