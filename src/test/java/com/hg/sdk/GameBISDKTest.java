package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.testing.Collector;
import com.quadavio.testing.Game;
import com.quadavio.testing.StandIn;
import com.quadavio.userprotocolplugin.UserProtocolNoticeActivity;
import com.quadavio.userprotocolplugin.common.Res;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The example game's BI plug-in sends its events through the app's event log, the privacy plug-in's. */
@RunWith(RobolectricTestRunner.class)
public class GameBISDKTest {

    private ExampleGameActivity game;
    private final String mark = "mark-" + System.nanoTime();

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** The events of the app's event log whose batches hold an event with the mark in its properties. */
    private List<JSONObject> eventsUpTo(String event) throws Exception {
        String appId = U8SDK.getInstance().getSDKParams().getString("EventLog_AppID_PR");
        // Waits for a batch that holds the marked event, then flattens the batches into one list;
        // the assert below names the event if it is missing.
        List<JSONObject> events = Collector.events(Collector.await(appId, b -> {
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
            // The mark may appear anywhere in the serialized event; the first match wins, and -1
            // means none.
            if (events.get(i).optString("event").equals(event) && events.get(i).toString().contains(mark)) return i;
        }
        return -1;
    }

    @Test
    public void returningPlayersGameStartSendsAppStartThenDeviceInfoAndLoginsFollow() throws Exception {
        game = Game.start();
        game.extension.setData(1000, "{\"env\":\"prod\"}");
        game.gameBI.setData(13, "{\"graphicsName\":\"" + mark + "\",\"cpu\":\"x\"}");
        game.gameBI.setData(9, "{\"userId\":\"" + mark + "\"}");
        game.gameBI.setData(10, "{\"roleId\":\"" + mark + "\",\"serverId\":\"s1\"}");

        List<JSONObject> events = eventsUpTo("device_info");
        JSONObject device = events.get(index(events, "device_info")).getJSONObject("properties");
        assertEquals(0, device.getInt("status"));
        assertTrue(device.has("vulkan_instance_ver") && device.has("open_gl_ver"));
        assertEquals("x", device.getString("cpu"));
        // Keeps the last app_start before device_info. If there is none, appStart stays -1,
        // get(-1) throws and the test fails.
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
    public void firstLaunchPlayerSendsOnceAgreed() throws Exception {
        // Unlike Game.start, a plain setup shows the user protocol notice first; the events must
        // only go out after its confirm button is clicked.
        game = Robolectric.setupActivity(ExampleGameActivity.class);
        Robolectric.buildActivity(UserProtocolNoticeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get()
                .findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM).performClick();
        game.gameBI.setData(13, "{\"emulator_ver\":\"e\"}");
        game.gameBI.setData(9, "{\"userId\":\"" + mark + "\"}");

        eventsUpTo("user_login");
    }

    @Test
    public void emulatorSendsAtOnceAndBadLoginsSendNothing() throws Exception {
        game = Game.start();
        game.gameBI.setData(13, "{\"emulator_ver\":\"" + mark + "\",\"graphicsName\":\"g\"}");
        // A login without userId, a login that is not JSON, and a character login without serverId
        // must each send nothing. That is why exactly one marked character_login is counted below.
        game.gameBI.setData(9, "{\"user\":\"" + mark + "\"}");
        game.gameBI.setData(9, "not json " + mark);
        game.gameBI.setData(10, "{\"roleId\":\"" + mark + "\"}");
        game.gameBI.setData(10, "{\"roleId\":\"" + mark + "\",\"serverId\":\"" + mark + "\"}");

        List<JSONObject> events = eventsUpTo("character_login");
        JSONObject device = events.get(index(events, "device_info")).getJSONObject("properties");
        // When emulator_ver is given, device_info is sent without a status field.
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
