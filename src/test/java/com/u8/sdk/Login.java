package com.u8.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The user's part in the login pages, and waits for the SDK's background work. */
final class Login {

    static final String ACCOUNTS = "https://as.studio.example/standin/account/";

    static void idle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** What the SDK posted back to the game started last. */
    static List<String> results;

    /** The game after setData 1000, with the init config in place; its results are read. */
    static ExampleGameActivity start() throws Exception {
        StandIn.start();
        ExampleGameActivity game = com.quadavio.testing.Game.start();
        results = com.quadavio.testing.Game.listen();
        game.extension.setData(1000, "{\"env\":\"prod\"}");
        idle(() -> SDKConfig.getInstance().isConfigLoaded());
        results.clear();
        return game;
    }

    /** The view of the newest page added under tag. */
    static View page(Activity game, String tag) throws InterruptedException {
        idle(() -> {
            Fragment fragment = game.getFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getView() != null;
        });
        return game.getFragmentManager().findFragmentByTag(tag).getView();
    }

    static boolean shown(Activity game, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return game.getFragmentManager().findFragmentByTag(tag) != null;
    }

    /** A tap, after the pages' double-tap guard has passed. */
    static void click(View page, int id) throws InterruptedException {
        View view = page.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + id);
        }
        tap(view);
    }

    static void tap(View view) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(510);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    static String account(String path) throws Exception {
        return StandIn.call("POST", ACCOUNTS + path, null);
    }

    /** The paid-app check is on: a test that needs a login result sets the account paid first, here. */
    static void paid(String phone) throws Exception {
        account("set?phone=" + phone + "&paid=true");
    }

    /** SMS code login of a paid account on the open login page (another account's, when accounts are cached), up to the tap on login. */
    static void smsLogin(Activity game, String phone) throws Exception {
        paid(phone);
        View page = page(game, "login_fragment");
        if (page.findViewById(R.id.hg_login_view_edit_text_input_phone_number) == null) {
            click(page, R.id.hg_login_view_button_other_login);
        }
        type(page, R.id.hg_login_view_edit_text_input_phone_number, phone);
        click(page, R.id.hg_login_view_button_send_auth_code);
        idle(() -> {
            try {
                return !new JSONObject(account("sms?phone=" + phone)).getString("code").isEmpty();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        type(page, R.id.hg_login_view_edit_text_input_auth_code, new JSONObject(account("sms?phone=" + phone)).getString("code"));
        click(page, R.id.hg_login_view_button_auth_login);
    }

    /** Waits for onLoginResult and returns the phone whose login gave its OAuth2 code. */
    static String loggedIn() throws Exception {
        idle(() -> results.stream().anyMatch(r -> r.startsWith("login ")));
        String result = results.stream().filter(r -> r.startsWith("login ")).findFirst().get();
        results.remove(result);
        JSONObject login = new JSONObject(result.substring(6));
        if (!login.getBoolean("isSuc") || login.getInt("type") != 1) {
            throw new AssertionError(result);
        }
        return new JSONObject(StandIn.call("GET", ACCOUNTS + "oauth?code=" + login.getString("code"), null)).getString("phone");
    }
}
