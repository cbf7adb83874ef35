package com.quadavio.arknights.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The example game boots, its proxies read the SDK params and its plug-ins start. */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

    @Test
    public void bootsWithProxiesAndPlugins() {
        ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);

        assertTrue(game.getApplication() instanceof ExampleGameApplication);
        // The protocol plug-in shows the privacy notice at first launch.
        assertEquals("com.quadavio.userprotocolplugin.UserProtocolNoticeActivity",
                Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // TapTapProxyApplication read TapTap_AppID at app start; the plug-in opens its page.
        game.apkUpdate.taptapUpdate();
        Intent opened = Shadows.shadowOf(game).getNextStartedActivity();
        assertEquals("https://www.taptap.com/app/100001", opened.getDataString());
    }
}
