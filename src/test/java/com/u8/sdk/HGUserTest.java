/*
 * Calls the game's user and extension plug-ins after Login.start, then checks what the listener
 * records and what the server keeps. setData and getData take numeric keys: setData 1000 inits the
 * platform SDK and getData 1000 reads the kept account, 1001 hands a kept account over, 6 opens
 * customer service and 17 queries SKUs. Login, logout, the loginCustom types, a config failure and
 * a minor's play-time reports are driven the same way. Server state is set and read through
 * Login.account.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.testing.Collector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** The game's calls on the platform SDK's plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class HGUserTest {

    @Test
    public void initAnswers1000() throws Exception {
        ExampleGameActivity game = Login.start();
        // without "env" the SDK inits on prod again
        game.extension.setData(1000, "{}");
        // A successful init reaches the listener as code 54 carrying code 1000 and flag 0.
        Login.idle(() -> Login.results.contains("54 {\"code\":1000,\"msg\":{\"flag\":0}}"));
        // The static flag shows that the new platform SDK is in use after init.
        assertTrue(HGUser.isUseNewHGSDK);
        // its event log is the one of the app code
        String batches = Collector.await("example-app-code", b -> b.toString().contains("\"event\":\"hg_c_init_start\"")).toString();
        assertTrue(batches.contains("\"event\":\"hg_c_init_start\""));
        // The init event carries the app code whose log it was awaited in.
        assertTrue(batches.contains("\"hg_app_code\":\"example-app-code\""));
    }

    @Test
    public void cachedAccountLogsInWithoutPagesAndLogsOut() throws Exception {
        ExampleGameActivity game = Login.start();
        game.user.login();
        Login.smsLogin(game, "13800000101");
        assertEquals("13800000101", Login.loggedIn());
        // The token is saved before logout so that it can be handed back through setData 1001.
        String token = UserConfig.getInstance().getToken();
        game.user.logout();
        assertTrue(Login.results.contains("logout"));
        // After logout no account is kept, and getData 1000 answers NOT_IMPL.
        assertEquals("NOT_IMPL", game.extension.getData(1000, ""));

        // the game hands its kept account over; auto login (loginCustom type 0) uses it
        game.extension.setData(1001, "{\"phoneNum\":\"13800000101\",\"token\":\"" + token + "\"}");
        // Only the phone comes back, not the token.
        assertEquals("{\"phoneNum\":\"13800000101\"}", game.extension.getData(1000, ""));
        game.user.loginCustom("{\"type\":0}");
        // No page is clicked here, so the handed-over account alone logs the player in.
        assertEquals("13800000101", Login.loggedIn());
    }

    /** Customer service opens the init config's page, with the token once logged in. */
    @Test
    public void customerServiceOpensItsPageWithTheToken() throws Exception {
        ExampleGameActivity game = Login.start();
        game.user.login();
        Login.smsLogin(game, "13800000103");
        assertEquals("13800000103", Login.loggedIn());

        game.extension.setData(6, "");
        // The main looper is idled so that any posted activity start has run before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String page = shadowOf(game).getNextStartedActivity().getDataString();
        // The started URL must end with the service page path and the URL-encoded token; the page
        // itself is the failure message.
        assertTrue(page, page.endsWith("/standin/account/page/service?token="
                + URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8")));
    }

    @Test
    public void loginCustomTypes() throws Exception {
        ExampleGameActivity game = Login.start();
        // not JSON: manual login; type 1: manual login; type 0 without a kept account: the pages
        for (String data : new String[] {"not json", "{\"type\":1}", "{\"type\":0}"}) {
            game.user.loginCustom(data);
            // Each case shows the login page. Cancelling gives code 5 with an empty message, and
            // remove takes that entry out so that the next case starts from a clean list.
            Login.click(Login.page(game, "login_fragment"), com.quadavio.platform.hgsdk.R.id.hg_login_view_button_cancel);
            assertTrue(Login.results.remove("5 "));
            Login.idle(() -> !Login.shown(game, "login_fragment"));
        }
        game.user.loginCustom("{\"type\":2}");
        // Type 2 shows no login page at all.
        assertTrue(!Login.shown(game, "login_fragment"));
    }

    @Test
    public void configFailureEndsLoginWith5() throws Exception {
        ExampleGameActivity game = Login.start();
        // The server's config endpoint is taken down for this test only; finally brings it back so
        // that later tests can get the config.
        Login.account("config?down=true");
        try {
            game.extension.setData(1000, "{\"env\":\"prod\"}");
            game.user.login();
            // Login then ends with code 5 and the config-failure message.
            Login.idle(() -> Login.results.contains("5 获取网络配置失败，请重新登录"));
        } finally {
            Login.account("config?down=false");
        }
    }

    @Test
    public void skuQueryGetsTheFixedAnswer() throws Exception {
        ExampleGameActivity game = Login.start();
        game.extension.setData(17, "");
        // The SKU query answers at once: the result is in the list right after setData returns, as
        // code 4 with flag 1.
        assertTrue(Login.results.contains("54 {\"code\":4,\"msg\":{\"flag\":1,\"desc\":{\"info\":\"unsupported for HG\"}}}"));
    }

    @Test
    public void playTimeReportsUntilAMinorRunsOut() throws Exception {
        ExampleGameActivity game = Login.start();
        // The server marks this phone as a minor with 120 seconds of play left.
        Login.account("set?phone=13800000102&minor=true&playSeconds=120");
        game.user.login();
        Login.smsLogin(game, "13800000102");
        Login.loggedIn();
        game.user.submitExtraData(new UserExtraData(3));
        // Extra data type 3 starts the reports, and the first one is awaited on the server's
        // count.
        Login.idle(() -> reports("13800000102") == 1);
        game.user.submitExtraData(new UserExtraData(6));
        // After type 6, 120 seconds of main-looper time pass with no further report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(1, reports("13800000102"));

        game.user.submitExtraData(new UserExtraData(3));
        // Type 3 again makes a second report, and once the time has run out the listener gets code
        // 1001 with the anti-addiction notice.
        Login.idle(() -> Login.results.contains("54 {\"code\":1001,\"msg\":{\"flag\":1,\"title\":\"防沉迷提示\",\"content\":"
                + "\"根据国家相关政策规定，您已到达未成年人每日游戏时长上限或不在可游戏时段内，具体规则详见官方公告。\\n请合理安排游戏时间，享受健康生活。\"}}"));
        assertEquals(2, reports("13800000102"));
        // The token is cleared, which ends the session.
        assertTrue(UserConfig.getInstance().getToken().isEmpty());
    }

    /**
     * Reads the server's report count for phone; checked exceptions are wrapped so that it can be
     * used inside Login.idle conditions.
     */
    private static int reports(String phone) {
        try {
            return new JSONObject(Login.account("get?phone=" + phone)).getInt("reports");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
