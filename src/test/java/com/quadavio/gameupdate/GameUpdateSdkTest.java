/*
 * Drives GameUpdateSdk through one game session against the StandIn update and file servers. The
 * tests named a_ to j_ run in name order, and each relies on what earlier ones left behind: the
 * env, init, the download directory, the latest release info and partly downloaded files. setUp
 * gives each test a Wi-Fi network, a started game activity and a getEnv call. Helpers publish
 * files and releases on the server, turn the callback for the latest info into a blocking call,
 * and poll task states while idling the main looper. The SDK answers errors with negative codes
 * and reports task states as codes such as 2105 for a finished download.
 */
package com.quadavio.gameupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.quadavio.testing.Collector;
import com.quadavio.testing.Game;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The game-update SDK from its start, GameUpdateSdk, against the stand-in update and file
 * servers. GameUpdateSdk and the download SDK under it hold process-wide state, so the tests run
 * in order as one game session (in a JVM of their own: see sdk/pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameUpdateSdkTest {

    /**
     * Static, so the whole session shares one download directory, made on the first setUp.
     */
    private static File root;
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        if (root == null) {
            root = Files.createTempDirectory("gameupdate").toFile();
        }
        app = RuntimeEnvironment.getApplication();
        // Each test starts on Wi-Fi; f_ switches to mobile data only for itself.
        network(ConnectivityManager.TYPE_WIFI);
        game = Game.start();
        // as at each start of the game
        GameUpdateSdk.getEnv(app);
    }

    /**
     * Marks a connected network of the given type as the active one in Robolectric's
     * ConnectivityManager.
     */
    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Builds a URL on the StandIn server at port 8080.
     */
    private static String standIn(String path) {
        return "http://" + StandIn.ip() + ":8080" + path;
    }

    /** Stores a file on the stand-in file server; answers its size. */
    private static long put(String name, byte[] data) throws Exception {
        // The file goes as Base64 text in the body; the server answers JSON with the stored size.
        return new JSONObject(StandIn.call("POST", standIn("/standin/files/" + name),
                Base64.getEncoder().encodeToString(data))).getLong("size");
    }

    /**
     * Seeding Random with the size gives the same bytes for the same size on every run.
     */
    private static byte[] random(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /**
     * json holds comma-separated fields without braces; they are wrapped in one object together
     * with the appcode.
     */
    private static void release(String json) throws Exception {
        StandIn.call("POST", standIn("/standin/gameupdate/release"), "{\"appcode\":\"example-game\"," + json + "}");
    }

    /**
     * A capacity-1 queue receives the callback's answer; poll waits up to 20 seconds, and a
     * missing answer fails the test.
     */
    private static JSONObject latest() throws Exception {
        BlockingQueue<String> results = new ArrayBlockingQueue<>(1);
        GameUpdateSdk.queryLatestGameUpdateInfo(results::add);
        return new JSONObject(results.poll(20, TimeUnit.SECONDS));
    }

    /** Waits until the task is in one of the given states (idling the main looper); answers its state. */
    private static int waitFor(long taskId, Integer... states) throws InterruptedException {
        // Polls up to 400 times 50 ms, about 20 seconds, idling the main looper so that callbacks
        // posted there run. It answers the last state even if it is not wanted, so the caller's
        // assertEquals shows what the task reached.
        for (int i = 0; i < 400 && !Arrays.asList(states).contains(GameUpdateSdk.queryTaskState(taskId)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return GameUpdateSdk.queryTaskState(taskId);
    }

    private Intent started() {
        // The SDK may start activities from the game or from the application, so both are checked;
        // the result is null if neither started one.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void a_beforeInitEveryCallAnswersNotInit() throws Exception {
        // Before setEnv the env is prod.
        assertEquals("prod", GameUpdateSdk.getEnv(app));
        // Before init, the latest info carries code 1100, and the other calls answer -1100.
        assertEquals(1100, latest().getInt("code"));
        assertEquals(-1100L, GameUpdateSdk.update(game, 0, false));
        assertEquals(-1100L, GameUpdateSdk.queryEstimatedDownloadLength(0));
        assertEquals(-1100L, GameUpdateSdk.queryTotalDownloadLength(1));
        assertEquals(-1100L, GameUpdateSdk.queryDownloadedLength(1));
        assertEquals(-1100L, GameUpdateSdk.queryDownloadSpeed(1));
        for (int code : new int[]{GameUpdateSdk.pause(1), GameUpdateSdk.resume(1), GameUpdateSdk.cancel(1),
                GameUpdateSdk.cancelAndClear(1), GameUpdateSdk.install(1), GameUpdateSdk.enableMobileData(1),
                GameUpdateSdk.queryTaskState(1), GameUpdateSdk.setNotificationTitle("{}"), GameUpdateSdk.clearAllTask()}) {
            assertEquals(-1100, code);
        }
        // The update config is readable before init; its values come from the app's configuration.
        JSONObject config = new JSONObject(GameUpdateSdk.queryUpdateConfig());
        assertEquals("example-game", config.getString("hgUpdateAppCode"));
        assertEquals("official_android", config.getString("hgUpdateSubChannel"));
        assertEquals("1.0.0", config.getString("hgUpdateVersion"));
    }

    @Test
    public void b_envInitAndTheLatestInfo() throws Exception {
        assertEquals(0, GameUpdateSdk.setEnv("stable"));
        assertEquals("stable", GameUpdateSdk.getEnv(app));
        // a download path that can't be made fails init with 1102; init may then be called again.
        // A query made on another thread while init runs gets what init ends with.
        Field state = GameUpdateSdk.class.getDeclaredField("state");
        state.setAccessible(true);
        BlockingQueue<String> during = new ArrayBlockingQueue<>(1);
        new Thread(() -> {
            try {
                while (state.getInt(null) == 0) {
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            GameUpdateSdk.queryLatestGameUpdateInfo(during::add);
        }).start();
        // blocker is a plain file, so the path blocker/x cannot be made as a directory.
        File blocker = new File(root, "blocker");
        assertTrue(blocker.createNewFile());
        // init answers 0 at once; its failure, 1102, shows only in the latest info.
        assertEquals(0, GameUpdateSdk.init(app, "{\"downloadPath\":\"" + blocker + "/x\"}"));
        assertEquals(1102, new JSONObject(during.poll(20, TimeUnit.SECONDS)).getInt("code"));
        assertEquals(1102, latest().getInt("code"));
        assertEquals(-1100L, GameUpdateSdk.update(game, 0, true));
        // init runs in the background, so the loop polls up to 100 times 50 ms until the SDK stops
        // answering -1100.
        assertEquals(0, GameUpdateSdk.init(app, "{\"downloadPath\":\"" + root + "\"}"));
        for (int i = 0; i < 100 && GameUpdateSdk.queryTaskState(1) == -1100; i++) {
            Thread.sleep(50);
        }
        // ready, without update info yet
        assertEquals(-1101, GameUpdateSdk.queryTaskState(1));
        // -1108 means no latest info has been fetched yet.
        assertEquals(-1108L, GameUpdateSdk.update(game, 0, true));
        assertEquals(-1108L, GameUpdateSdk.queryEstimatedDownloadLength(0));

        JSONObject info = latest();
        assertEquals(0, info.getInt("code"));
        assertEquals(0, info.getInt("action"));
        assertEquals("1.0.0", info.getString("version"));
        // The server records what it was asked: the request must go to the stable host and send
        // the size of the installed APK.
        String request = StandIn.call("GET", standIn("/standin/gameupdate/requests"), null);
        assertTrue(request, request.startsWith("game-update-stable.studio.example "));
        assertTrue(request, request.contains("appcode=example-game&channel=official&sub_channel=official_android&version=1.0.0&platform=Android&source=game"));
        assertTrue(request, request.contains("&size=" + new File(app.getApplicationInfo().publicSourceDir).length()));
        // the latest version has no package to download
        assertEquals(-1104L, GameUpdateSdk.update(game, 0, true));
        // init may be called again with an empty config; later tests still find their downloads
        // under root.
        assertEquals(0, GameUpdateSdk.init(app, "{}"));
    }

    @Test
    public void c_fullPackageDownloadsChecksAndInstalls() throws Exception {
        // The size the server reports is the expected download length.
        long size = put("gu/full-1.1.0.apk", random(300_000));
        release("\"version\":\"1.1.0\",\"action\":1,\"state\":1,\"update_type\":0,\"package\":\"gu/full-1.1.0.apk\"");
        JSONObject info = latest();
        assertEquals("1.1.0", info.getString("version"));
        assertEquals(1, info.getInt("action"));
        assertEquals(0, info.getInt("updateType"));
        assertEquals(1, info.getInt("state"));
        // The estimate for type 0 is the full package size; type 1 has no patch in this release,
        // so it answers -1104.
        assertEquals(size, GameUpdateSdk.queryEstimatedDownloadLength(0));
        assertEquals(-1104L, GameUpdateSdk.queryEstimatedDownloadLength(1));

        long taskId = GameUpdateSdk.update(game, 0, true);
        assertTrue(taskId > 0);
        // A second update while one task runs answers -1102.
        assertEquals(-1102L, GameUpdateSdk.update(game, 0, true));
        assertEquals(2105, waitFor(taskId, 2105));
        assertEquals(size, GameUpdateSdk.queryTotalDownloadLength(taskId));
        assertEquals(size, GameUpdateSdk.queryDownloadedLength(taskId));
        // A finished task has no speed and answers -1115.
        assertEquals(-1115L, GameUpdateSdk.queryDownloadSpeed(taskId));

        assertEquals(0, GameUpdateSdk.install(taskId));
        Intent installer = started();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI under the app's apk provider, naming the version
        // directory and the task id.
        assertTrue(installer.getDataString(), installer.getDataString().startsWith("content://com.quadavio.arknights.apkprovider/"));
        assertTrue(installer.getDataString(), installer.getDataString().endsWith("/gameupdate/1.1.0/" + taskId + "_download.apk"));
        // Cancelling a finished task removes it, so its state becomes -1101.
        assertEquals(0, GameUpdateSdk.cancel(taskId));
        assertEquals(-1101, GameUpdateSdk.queryTaskState(taskId));

        // the next start: the finished package is taken over without a download
        assertEquals(0, GameUpdateSdk.init(app, "{}"));
        latest();
        // The package is already complete, so nothing is left to download.
        assertEquals(0L, GameUpdateSdk.queryEstimatedDownloadLength(0));
        long again = GameUpdateSdk.update(game, 0, true);
        assertEquals(2105, waitFor(again, 2105));
        assertEquals(0, GameUpdateSdk.install(again));
        // cancelAndClear deletes the task's files as well, so later tests start without them.
        assertEquals(0, GameUpdateSdk.cancelAndClear(again));
    }

    @Test
    public void d_patchDownloadsMergesAndInstalls() throws Exception {
        // the patch is made against the installed package, the one the game runs from
        byte[] base = Files.readAllBytes(new File(app.getApplicationInfo().publicSourceDir).toPath());
        byte[] next = Arrays.copyOf(base, base.length + 100_000);
        System.arraycopy(random(100_000), 0, next, base.length, 100_000);
        put("gu/base-1.0.0.apk", base);
        long size = put("gu/full-1.2.0.apk", next);
        // The server builds the patch from the old and new files and answers its size.
        long patchSize = new JSONObject(StandIn.call("POST",
                standIn("/standin/patch?old=gu/base-1.0.0.apk&new=gu/full-1.2.0.apk&name=gu/1.2.0.patch"), "")).getLong("size");
        release("\"version\":\"1.2.0\",\"action\":2,\"update_type\":1,\"package\":\"gu/full-1.2.0.apk\","
                + "\"patch\":\"gu/1.2.0.patch\",\"base\":\"gu/base-1.0.0.apk\",\"base_version\":\"1.0.0\"");
        JSONObject info = latest();
        assertEquals(1, info.getInt("updateType"));
        assertEquals(2, info.getInt("action"));
        assertEquals(size, GameUpdateSdk.queryEstimatedDownloadLength(0));
        assertEquals(patchSize, GameUpdateSdk.queryEstimatedDownloadLength(1));

        long taskId = GameUpdateSdk.update(game, 1, true);
        assertEquals(2105, waitFor(taskId, 2105));
        // The merged result must equal the new package byte for byte.
        assertArrayEquals(next, Files.readAllBytes(new File(root, "gameupdate/1.2.0/" + taskId + "_patch.apk").toPath()));
        assertEquals(0, GameUpdateSdk.install(taskId));
        assertTrue(started().getDataString().endsWith("/1.2.0/" + taskId + "_patch.apk"));
        assertEquals(0, GameUpdateSdk.cancelAndClear(taskId));
    }

    @Test
    public void e_pauseResumeCancelAndTheNextUpdateGoesOn() throws Exception {
        long size = put("gu/full-1.3.0.apk", random(1_000_000));
        release("\"version\":\"1.3.0\",\"action\":1,\"update_type\":0,\"package\":\"gu/full-1.3.0.apk\"");
        latest();
        // At 200,000 bytes a second, the 1,000,000-byte package takes about five seconds, which
        // leaves time to pause, resume and cancel.
        StandIn.call("POST", standIn("/standin/throttle?bps=200000"), null);
        try {
            // downloading: 2100, or 2102 where the download SDK took the task's mobile data late
            long taskId = GameUpdateSdk.update(game, 0, true);
            int downloading = waitFor(taskId, 2100, 2102);
            assertTrue(Arrays.asList(2100, 2102).contains(downloading));
            // Install answers -1113 while the task is downloading, and resume answers -1112 when
            // the task is not paused.
            assertEquals(-1113, GameUpdateSdk.install(taskId));
            assertEquals(-1112, GameUpdateSdk.resume(taskId));
            assertTrue(GameUpdateSdk.queryDownloadSpeed(taskId) >= 0);
            assertEquals(0, GameUpdateSdk.pause(taskId));
            // The paused state is the downloading state plus one: 2100 becomes 2101, and 2102
            // becomes 2103.
            assertEquals(downloading + 1, waitFor(taskId, downloading + 1));
            // Pausing a paused task answers -1111, and a paused task has no speed.
            assertEquals(-1111, GameUpdateSdk.pause(taskId));
            assertEquals(-1115L, GameUpdateSdk.queryDownloadSpeed(taskId));
            assertEquals(0, GameUpdateSdk.resume(taskId));
            assertTrue(Arrays.asList(2100, 2102).contains(waitFor(taskId, 2100, 2102)));
            // Half a second more of download, so the cancelled task leaves more bytes behind.
            Thread.sleep(500);
            assertEquals(0, GameUpdateSdk.cancel(taskId));
            // After cancel, the task no longer exists.
            assertEquals(-1101, GameUpdateSdk.pause(taskId));

            // the next start: what the cancelled task downloaded counts, and a new task goes on from it
            latest();
            // cancel keeps the partial file, unlike cancelAndClear, so less than the full size is
            // left.
            long rest = GameUpdateSdk.queryEstimatedDownloadLength(0);
            assertTrue(rest + " of " + size, rest > 0 && rest < size);
        } finally {
            // The throttle is lifted even if an assertion fails, so later downloads run at full
            // speed.
            StandIn.call("POST", standIn("/standin/throttle?bps=0"), null);
        }
        long taskId = GameUpdateSdk.update(game, 0, true);
        assertEquals(2105, waitFor(taskId, 2105));
        // The last Range header the server saw starts past byte 0, which shows the new task went
        // on from the kept bytes.
        String ranges = StandIn.call("GET", standIn("/standin/ranges/gu/full-1.3.0.apk"), null);
        String[] asked = ranges.trim().split("\n");
        assertTrue(ranges, asked[asked.length - 1].matches("bytes=[1-9][0-9]*-.*"));
        assertEquals(0, GameUpdateSdk.cancelAndClear(taskId));
    }

    @Test
    public void f_onMobileDataATaskWaitsUntilAllowed() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        // This uses the 1.3.0 release still held from e_; with false as the last argument on
        // mobile data, the task stops in 2103.
        long taskId = GameUpdateSdk.update(game, 0, false);
        assertEquals(2103, waitFor(taskId, 2103));
        assertEquals(0, GameUpdateSdk.enableMobileData(taskId));
        // allowed, the waiting task goes on by itself
        assertEquals(2105, waitFor(taskId, 2105));
        assertEquals(0, GameUpdateSdk.cancelAndClear(taskId));
        // After cancelAndClear, the task id is unknown.
        assertEquals(-1101, GameUpdateSdk.enableMobileData(taskId));
    }

    @Test
    public void g_urlUpdatesOpenTheirPage() throws Exception {
        // For update_type 3, custom_info comes back as updateInfo.
        release("\"version\":\"1.4.0\",\"update_type\":3,\"custom_info\":\"https://game.example/example-game/update\"");
        JSONObject info = latest();
        assertEquals(3, info.getInt("updateType"));
        assertEquals("https://game.example/example-game/update", info.getString("updateInfo"));
        // Only the offered type 3 is accepted; 0 and 6 answer -1104.
        assertEquals(-1104L, GameUpdateSdk.update(game, 0, false));
        assertEquals(-1104L, GameUpdateSdk.update(game, 6, false));
        long taskId = GameUpdateSdk.update(game, 3, false);
        // A URL task ends once its page is opened, so its id is no longer known.
        assertEquals(-1101, waitFor(taskId, -1101));
        assertEquals("https://game.example/example-game/update", started().getDataString());

        // Google Play: through the store app when it is there
        String store = "https://play.google.com/store/apps/details?id=com.quadavio.arknights";
        release("\"version\":\"1.4.0\",\"update_type\":6,\"custom_info\":\"" + store + "\"");
        latest();
        // Registers an activity of com.android.vending that resolves the store URL, so the SDK
        // finds the store app and sends the intent to its package.
        ResolveInfo vending = new ResolveInfo();
        vending.activityInfo = new ActivityInfo();
        vending.activityInfo.packageName = "com.android.vending";
        vending.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(store)), vending);
        taskId = GameUpdateSdk.update(game, 6, false);
        assertEquals(-1101, waitFor(taskId, -1101));
        Intent intent = started();
        assertEquals(store, intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void h_tapTapUpdateGoesToTheStore() throws Exception {
        // custom_info is itself JSON with clientId and clientToken; only client_id reaches the
        // store URL.
        release("\"version\":\"1.5.0\",\"update_type\":4,\"custom_info\":\"{\\\"clientId\\\":\\\"ak-client\\\",\\\"clientToken\\\":\\\"ak-token\\\"}\"");
        assertEquals(4, latest().getInt("updateType"));
        long taskId = GameUpdateSdk.update(game, 4, false);
        assertEquals(-1101, waitFor(taskId, -1101));
        assertEquals("https://www.taptap.com/update?client_id=ak-client", started().getDataString());

        // custom info that is no TapTap config ends the task with 2210
        release("\"version\":\"1.5.0\",\"update_type\":4,\"custom_info\":\"tap\"");
        latest();
        taskId = GameUpdateSdk.update(game, 4, false);
        assertEquals(-1101, waitFor(taskId, -1101));
        // No activity is started for the malformed config.
        assertEquals(null, started());
    }

    @Test
    public void i_queriesOfNoTaskTitlesAndClearAll() throws Exception {
        // No task has been given this id.
        long unknown = 42;
        assertEquals(-1101, GameUpdateSdk.queryTaskState(unknown));
        assertEquals(-1101L, GameUpdateSdk.queryTotalDownloadLength(unknown));
        assertEquals(-1101L, GameUpdateSdk.queryDownloadedLength(unknown));
        assertEquals(-1101L, GameUpdateSdk.queryDownloadSpeed(unknown));
        assertEquals(-1101, GameUpdateSdk.install(unknown));
        assertEquals(-1101, GameUpdateSdk.cancel(unknown));
        // The 1.5.0 release from h_ offers no type 2.
        assertEquals(-1104L, GameUpdateSdk.update(game, 2, false));
        // Titles are JSON keyed "0"; an empty string or a key such as "x" answers -1107.
        assertEquals(0, GameUpdateSdk.setNotificationTitle("{\"0\":\"游戏更新\"}"));
        assertEquals(-1107, GameUpdateSdk.setNotificationTitle(""));
        assertEquals(-1107, GameUpdateSdk.setNotificationTitle("{\"x\":1}"));

        // The directory holds files left by earlier tasks, such as the partial file from e_.
        assertTrue(new File(root, "gameupdate").exists());
        put("gu/full-1.4.0.apk", random(100_000));
        release("\"version\":\"1.4.0\",\"action\":1,\"update_type\":0,\"package\":\"gu/full-1.4.0.apk\"");
        latest();
        // clearAllTask removes the whole gameupdate directory.
        assertEquals(0, GameUpdateSdk.clearAllTask());
        assertFalse(new File(root, "gameupdate").exists());
        // an update started right after is not cleared with the rest
        long taskId = GameUpdateSdk.update(game, 0, true);
        assertEquals(2105, waitFor(taskId, 2105));
        assertEquals(0, GameUpdateSdk.cancelAndClear(taskId));
    }

    @Test
    public void j_eventsReachTheCollectorWithTheirTask() throws Exception {
        List<JSONObject> done = new ArrayList<>();
        // EventLog uploads the SDK's events under app id hg_game_update. The predicate scans all
        // batches on each check, so done may hold repeats; the first entry comes from c_'s 1.1.0
        // package download.
        Collector.await("hg_game_update", batches -> {
            try {
                for (JSONObject event : Collector.events(batches)) {
                    JSONObject properties = event.getJSONObject("properties");
                    if (event.getString("event").equals("update_leave_download") && properties.optInt("state") == 2105) {
                        done.add(properties);
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return !done.isEmpty();
        });
        assertFalse(done.isEmpty());
        assertEquals("package", done.get(0).getString("update_type"));
        assertEquals("1.1.0", done.get(0).getString("target_version"));
        assertEquals("example-game", done.get(0).getString("appcode"));
    }
}
