/*
 * Robolectric tests that drive the MTP detection plug-in through the example game's activity and
 * read back what it passed to TP2Sdk's static fields. Building the activity starts MTP with the
 * app id and key from the game's params, and activity pause and resume toggle TP2Sdk's foreground
 * flag. Calls on the IDetection interface (getData, onUserLogin) go to the plug-in. Infos sent
 * through TssInfoPublisher reach the game as strings in the list from Game.listen. The second test
 * changes the shared SDK params and resets TP2Sdk fields between steps, so each assertion depends
 * on the steps above it.
 */
package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.testing.Game;
import com.tencent.tersafe2.TP2Sdk;
import com.tencent.tp.TssInfoPublisher;
import com.u8.sdk.IDetection;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** MTP anti-cheat through the example game's MTPDetection plug-in. */
@RunWith(RobolectricTestRunner.class)
public class MTPDetectionTest {

    @Test
    public void startsWithTheGameAndReportsToIt() throws Exception {
        // setup() runs the activity through create, start and resume, so the plug-in has already
        // started MTP before the first assertion.
        ActivityController<ExampleGameActivity> game = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        IDetection mtp = game.get().detection;
        // The listener has to be registered before TssInfoPublisher.publish, or the forwarded
        // message is not in this list.
        List<String> results = Game.listen();

        assertEquals(Integer.valueOf(20001), TP2Sdk.appId);
        assertEquals("example-mtp-key", TP2Sdk.appKey);
        // The foreground flag follows the activity lifecycle: pausing clears it and resuming sets
        // it again.
        game.pause();
        assertFalse(TP2Sdk.inForeground);
        game.resume();
        assertTrue(TP2Sdk.inForeground);

        // With the game's default params, data type 2 answers a JSON object whose code is 0.
        assertEquals(0, new JSONObject(mtp.getData(2, "")).getInt("code"));
        mtp.onUserLogin(3, 40, "open-1", "role-1");
        // The login reaches TP2Sdk as its four arguments joined by "/", in the order they were
        // passed.
        assertEquals("3/40/open-1/role-1", TP2Sdk.userLogin);

        TssInfoPublisher.publish(2, "tss:flagged");
        // The "tss:" prefix is removed from the info, and type 2 is kept beside it inside a code-1
        // JSON body, which follows "54 " in the message to the game.
        assertEquals("54 {\"code\":1,\"msg\":{\"type\":2,\"info\":\"flagged\"}}", results.get(0));
    }

    @Test
    public void skipsWhatTheParamsAndEnvDoNotAllow() throws Exception {
        IDetection mtp = Robolectric.setupActivity(ExampleGameActivity.class).detection;
        List<String> results = Game.listen();

        // A non-numeric app id enables the channel but never starts MTP.
        TP2Sdk.appId = null;
        // Game.params replaces the SDK params with the given key and value pairs, so only these
        // two keys are set for the direct init call below.
        Game.params("MTP_AppID", "mtp", "MTP_AppKey", "key");
        MTPSDK.getInstance().initSDKWhenAppCreate();
        assertTrue(TP2Sdk.gameChannelEnabled);
        assertNull(TP2Sdk.appId);
        // Without params nothing is told.
        TP2Sdk.gameChannelEnabled = false;
        // With null params, init returns before it touches TP2Sdk, so the flag cleared just above
        // stays false.
        U8SDK.getInstance().setSDKParams(null);
        MTPSDK.getInstance().initSDKWhenAppCreate();
        assertFalse(TP2Sdk.gameChannelEnabled);

        // Outside prod, or without both ids, logins are not reported; without U8 detection, code 1.
        TP2Sdk.userLogin = null;
        // The first login is dropped because of the env, and the second because its open id is
        // null, even with U8_ENV set to PROD.
        Game.params("U8_ENV", "dev");
        mtp.onUserLogin(1, 1, "open", "role");
        Game.params("U8_ENV", "PROD");
        mtp.onUserLogin(1, 1, null, "role");
        assertNull(TP2Sdk.userLogin);
        assertEquals(1, new JSONObject(mtp.getData(2, "")).getInt("code"));

        // An unknown data type answers the plain string NOT_IMPL rather than JSON.
        assertEquals("NOT_IMPL", mtp.getData(1, ""));
        assertTrue(mtp.isSupportMethod("onUserLogin"));
        // Method names match case-sensitively.
        assertFalse(mtp.isSupportMethod("onuserlogin"));
        // Infos that don't decode, and other types, don't reach the game.
        TssInfoPublisher.publish(1, "garbled");
        TssInfoPublisher.publish(3, "tss:other");
        assertTrue(results.isEmpty());
    }
}
