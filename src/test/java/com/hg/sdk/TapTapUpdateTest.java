package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.testing.Game;
import com.u8.sdk.IAPKUpdate;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TapTap update through the example game's TapTapUpdate plug-in. */
@RunWith(RobolectricTestRunner.class)
public class TapTapUpdateTest {

    @Test
    public void opensTheTapTapAppWhenInstalledElseItsPage() throws Exception {
        // Game.start returns a started game whose plug-ins are ready to use.
        ExampleGameActivity game = Game.start();

        // getData type 1 answers code 0 for the game's default params and starts the update, here
        // with the web page because TapTap is not installed.
        assertEquals(0, new JSONObject(game.apkUpdate.getData(1, "")).getInt("code"));
        assertEquals("https://www.taptap.com/app/100001", shadowOf(game).getNextStartedActivity().getDataString());

        PackageInfo tapTap = new PackageInfo();
        tapTap.packageName = "com.taptap";
        // Installing a package named com.taptap through the shadow package manager is enough to
        // switch the plug-in to the deep link.
        shadowOf(game.getPackageManager()).installPackage(tapTap);
        game.apkUpdate.taptapUpdate();
        // The deep link carries the same app id, plus a source query of outer|update.
        assertEquals("taptap://taptap.com/app?app_id=100001&source=outer|update",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void answersCodesForOtherChannelsAndMissingConfigs() throws Exception {
        IAPKUpdate update = Game.start().apkUpdate;

        // A subChannel of 101 in EXT_CONFIGS answers code 1, channel=308 answers 2, and both an
        // empty param set and null params answer -1.
        Game.params("EXT_CONFIGS", "subChannel=101");
        assertEquals(1, new JSONObject(update.getData(1, "")).getInt("code"));
        Game.params("EXT_CONFIGS", "channel=308");
        assertEquals(2, new JSONObject(update.getData(1, "")).getInt("code"));
        Game.params();
        assertEquals(-1, new JSONObject(update.getData(1, "")).getInt("code"));
        U8SDK.getInstance().setSDKParams(null);
        assertEquals(-1, new JSONObject(update.getData(1, "")).getInt("code"));

        // Any data type other than 1 answers the plain string NOT_IMPL.
        assertEquals("NOT_IMPL", update.getData(2, ""));
        assertTrue(update.isSupportMethod("taptapUpdate"));
        // The method name check is case-sensitive.
        assertFalse(update.isSupportMethod("TaptapUpdate"));
        // Without an Activity the plug-in opens nothing.
        new TapTapUpdate(null).taptapUpdate();
        // The check reads the application's shadow because there is no activity that could have
        // started anything.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
