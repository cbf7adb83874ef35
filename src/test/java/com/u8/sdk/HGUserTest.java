package com.u8.sdk;

import static org.junit.Assert.assertTrue;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.testing.Game;
import com.quadavio.testing.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The game's calls on the platform SDK's plug-ins (J5, J7, J8, J10, J12, J13). */
@RunWith(RobolectricTestRunner.class)
public class HGUserTest {

    @Test
    public void initAnswers1000() throws Exception {
        StandIn.start();
        ExampleGameActivity game = Robolectric.setupActivity(ExampleGameActivity.class);
        List<String> results = Game.listen();
        game.extension.setData(1000, "{\"env\":\"prod\"}");
        Login.idle(() -> com.quadavio.platform.hgsdk.contants.SDKConfig.getInstance().isConfigLoaded());
        assertTrue(results.toString(), results.contains("54 {\"code\":1000,\"msg\":{\"flag\":0}}"));
        assertTrue(HGUser.isUseNewHGSDK);
    }
}
