package com.quadavio.testing;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.userprotocolplugin.common.Util;
import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a test does as the game: other SDK params, and a listener that records what comes back. */
public final class Game {

    /** Boots the example game for a player who agreed to the privacy notice at an earlier launch. */
    public static ExampleGameActivity start() {
        Util.PreferencesTools.addString(RuntimeEnvironment.getApplication(), "QuadavioUserProtocol", "1");
        return Robolectric.setupActivity(ExampleGameActivity.class);
    }

    /** Replaces the SDK params with the given key, value pairs. */
    public static void params(String... keyValues) {
        Properties properties = new Properties();
        for (int i = 0; i < keyValues.length; i += 2) {
            properties.setProperty(keyValues[i], keyValues[i + 1]);
        }
        U8SDK.getInstance().setSDKParams(new SDKParams(properties));
    }

    /** Records "code msg" for onResult, "login result" and "logout". */
    public static List<String> listen() {
        final List<String> results = new ArrayList<>();
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(code + " " + msg);
            }

            @Override
            public void onLoginResult(String result) {
                results.add("login " + result);
            }

            @Override
            public void onLogout() {
                results.add("logout");
            }
        });
        return results;
    }
}
