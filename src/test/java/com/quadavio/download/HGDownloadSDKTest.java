/*
 * Robolectric tests for the HGDownloadSDK singleton, run against the StandIn file server on port
 * 8080, where files are uploaded, throttled and logged. The SDK keeps its tasks and init state
 * between tests, so the methods run in name order: a_ initializes it on a temp root that the later
 * tests rely on. Each test uploads data with put, starts a task, then polls its state with waitFor
 * until the expected code and checks the files under root. Throttling the server slows a download
 * enough to pause, cancel or destroy it mid-way, and every throttled test lifts the throttle in a
 * finally block.
 */
package com.quadavio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFile;
import com.quadavio.download.contacts.HGDownloadFolders;
import com.quadavio.download.contacts.HGGameFile;
import com.quadavio.testing.Collector;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The download SDK from its start, HGDownloadSDK.getInstance(), against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HGDownloadSDKTest {

    /**
     * This is static because JUnit creates a new test instance per method, while the SDK
     * initialized in a_ keeps pointing at this one directory.
     */
    private static File root;
    /**
     * Every test gets the same singleton, so tasks and init state carry over from the methods that
     * ran earlier.
     */
    private final HGDownloadSDK sdk = HGDownloadSDK.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    static String files() {
        // This is the public download base of the server's file store; the upload endpoints live
        // under /standin/ on the same host.
        return "http://" + StandIn.ip() + ":8080/files/";
    }

    /** Stores a file on the stand-in; answers its {size, md5}. */
    static JSONObject put(String name, byte[] data) throws Exception {
        StandIn.start();
        // The body is the Base64 text of the bytes, and the server's reply is parsed as JSON.
        return new JSONObject(StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/files/" + name, Base64.getEncoder().encodeToString(data)));
    }

    static byte[] random(int size) {
        byte[] data = new byte[size];
        // Seeding with the size makes the bytes for a given size the same on every run, so md5s
        // and sizes are reproducible.
        new Random(size).nextBytes(data);
        return data;
    }

    static void throttle(int bytesPerSecond) throws Exception {
        // A rate of 0 lifts the throttle, which the finally blocks rely on so that a failed test
        // does not slow the ones after it.
        StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/throttle?bps=" + bytesPerSecond, null);
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // setUp calls this with WIFI before each test, so the MOBILE network set in e_ does not
        // leak into later tests.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The directory is created only once, because the SDK initialized in a_ keeps its path for
        // all later tests.
        if (root == null) {
            root = Files.createTempDirectory("hgdownload").toFile();
        }
    }

    /** Polls the task until its state is one of the given ones; returns it. */
    int waitFor(long taskId, Integer... states) throws InterruptedException {
        int state = sdk.getTaskState(taskId);
        // This tries at most 300 rounds of 50 ms, about 15 s. It returns the last state even
        // without a match, so a failed assertEquals shows the actual code.
        for (int i = 0; i < 300 && !Arrays.asList(states).contains(state); i++) {
            // Idling the main looper runs work the SDK posted to the main thread, which would
            // otherwise never run under Robolectric.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            state = sdk.getTaskState(taskId);
        }
        return state;
    }

    static HGDownloadFile file(String url, JSONObject stored, int fileId, String path) {
        // optLong gives 0 when the reply has no size.
        return new HGDownloadFile(url, stored.optLong("size"), fileId, path);
    }

    @Test
    public void a_initChecksItsConfigThenGetsReady() throws Exception {
        // Before init, both download and setLanguageType answer -300.
        assertEquals(-300L, sdk.download(context, "x", new ArrayList<>(), "", "t", false, false, false));
        assertEquals(-300, sdk.setLanguageType(0));
        // A null config and a second init with a valid config both answer -301, while a root that
        // does not exist answers -106.
        assertEquals(-301, sdk.init(context, null));
        assertEquals(-106, sdk.init(context, new HGDownloadConfig(root + "/missing")));
        assertEquals(0, sdk.init(context, new HGDownloadConfig(root.getPath())));
        // init answers 0 at once but reaches state 100 only later, so this polls for up to 100 ×
        // 20 ms.
        for (int i = 0; i < 100 && sdk.getSDKState() != 100; i++) {
            Thread.sleep(20);
        }
        assertEquals(100, sdk.getSDKState());
        assertEquals(-301, sdk.init(context, new HGDownloadConfig(root.getPath())));
    }

    @Test
    public void b_downloadsFilesUnzipsAndChecksMd5() throws Exception {
        byte[] data = random(300_000);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The archive has a top-level file, a directory entry and a file inside it, so unzipping
        // has to handle directory entries too.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("x.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("sub/"));
            out.putNextEntry(new ZipEntry("sub/y.txt"));
            out.write("y".getBytes(StandardCharsets.UTF_8));
        }
        HGDownloadFile checked = file(files() + "b/data.bin", put("b/data.bin", data), 1, "bin/data.bin");
        // Uploading the same bytes again gives the same md5, which is set on the entry so the
        // download is checked against it.
        checked.md5 = put("b/data.bin", data).getString("md5");
        List<HGDownloadBase> files = Arrays.asList(checked, file(files() + "b/pack.zip?v=1", put("b/pack.zip", zip.toByteArray()), 2, "pack.zip"));

        // The last flag is true here with a non-empty base URL; j_ shows that the same flag with
        // an empty base answers -112.
        long taskId = sdk.download(context, "b", files, files(), "token", false, false, true);

        assertTrue(taskId > 0);
        assertEquals(105, waitFor(taskId, 105));
        // The total is the sum of both stored sizes, 300000 plus the zip's byte count.
        assertEquals(300_000L + zip.size(), sdk.getTotalDownloadSize(taskId));
        assertEquals(sdk.getTotalDownloadSize(taskId), sdk.getDownloadedSize(taskId));
        assertEquals(100, sdk.getDecompressedProgress(taskId));
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "b/bin/data.bin").toPath())));
        assertEquals("y", new String(Files.readAllBytes(new File(root, "b/pack/sub/y.txt").toPath()), StandardCharsets.UTF_8));
        // After finish, the task is no longer known and its state reads -100.
        assertEquals(0, sdk.finish(taskId));
        assertEquals(-100, sdk.getTaskState(taskId));
        // The events are collected under the build's OLAP app id until one contains leave_task.
        // The init event was sent back in a_, because the SDK is the same instance.
        String events = Collector.events(Collector.await(BuildConfig.OLAPAppId, b -> b.toString().contains("leave_task"))).toString();
        assertTrue(events, events.contains("\"init\"") && events.contains("\"begin_task\""));
    }

    @Test
    public void c_pauseDropsTheDownloaderAndResumeGoesOnWithRange() throws Exception {
        byte[] data = random(400_000);
        List<HGDownloadBase> files = Arrays.asList(file(files() + "c/big.bin", put("c/big.bin", data), 1, "big.bin"));
        assertEquals(400_000L, sdk.getEstimatedDownloadSize("c", Arrays.asList((HGDownloadFile) files.get(0))));
        // At 100000 bytes per second, the 400000-byte file takes about 4 s, which leaves time to
        // pause mid-download.
        throttle(100_000);
        try {
            long taskId = sdk.download(context, "c", files, null, "token", false, false, false);
            // State 112 is the one seen while bytes are arriving; speed is then polled until it
            // becomes non-zero.
            assertEquals(112, waitFor(taskId, 112));
            for (int i = 0; i < 100 && sdk.getDownloadSpeed(taskId) == 0; i++) {
                Thread.sleep(20);
            }
            assertTrue(sdk.getDownloadSpeed(taskId) > 0);
            assertEquals(0, sdk.pause(taskId));
            // Calling resume right after pause answers -201.
            assertEquals(-201, sdk.resume(taskId));
            assertEquals(113, waitFor(taskId, 113));
            long downloaded = sdk.getDownloadedSize(taskId);
            assertTrue(downloaded > 0 && downloaded < 400_000);
            // The estimate is what is still missing. For example, after 120000 bytes have arrived,
            // it is 280000.
            assertEquals(400_000L - downloaded, sdk.getEstimatedDownloadSize("c", Arrays.asList((HGDownloadFile) files.get(0))));
            // Pausing a task that is already in state 113 answers -200.
            assertEquals(-200, sdk.pause(taskId));
            throttle(0);

            assertEquals(0, sdk.resume(taskId));
            assertEquals(105, waitFor(taskId, 105));
            assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "c/big.bin").toPath())));
            String ranges = StandIn.call("GET", "http://" + StandIn.ip() + ":8080/standin/ranges/c/big.bin", null);
            // The server logs each Range header on its own line. The first request asked from 0
            // and the resumed one from the byte count read above, so the download went on rather
            // than starting over.
            assertTrue(ranges, ranges.contains("bytes=0-\nbytes=" + downloaded + "-"));
        } finally {
            throttle(0);
        }
    }

    @Test
    public void d_cancelKeepsTheFilesAndCancelAndClearDropsThem() throws Exception {
        HGDownloadFile big = file(files() + "d/big.bin", put("d/big.bin", random(400_000)), 1, "big.bin");
        List<HGDownloadBase> files = Arrays.asList(big);
        throttle(100_000);
        try {
            long taskId = sdk.download(context, "d", files, null, "token", false, false, false);
            // This waits until at least 20000 bytes have arrived, so cancel hits a partial
            // download.
            for (int i = 0; i < 100 && sdk.getDownloadedSize(taskId) < 20_000; i++) {
                Thread.sleep(20);
            }
            assertEquals(0, sdk.cancel(taskId));
            assertEquals(-100, waitFor(taskId, -100));
            // A second cancel on the dropped task answers -100, like any unknown id.
            assertEquals(-100, sdk.cancel(taskId));
            long left = sdk.getEstimatedDownloadSize("d", Arrays.asList(big));
            // cancel keeps the partial bytes, so less than the full 400000 remains to download.
            assertTrue(left < 400_000);

            taskId = sdk.download(context, "d", files, null, "token", false, false, false);
            // Starting another download for the scene "d" while its task is running answers -101.
            assertEquals(-101L, sdk.download(context, "d", files, null, "token", false, false, false));
            assertEquals(0, sdk.cancelAndClear(taskId));
            assertEquals(-100, waitFor(taskId, -100));
            // cancelAndClear deletes the partial data, so the estimate is back to the full size.
            assertEquals(400_000L, sdk.getEstimatedDownloadSize("d", Arrays.asList(big)));
        } finally {
            throttle(0);
        }
    }

    @Test
    public void e_onAMobileNetworkATaskWaitsForMobileData() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        List<HGDownloadBase> files = Arrays.asList(file(files() + "e/a.bin", put("e/a.bin", random(1000)), 1, "a.bin"));
        long taskId = sdk.download(context, "e", files, null, "token", false, false, false);
        // On a mobile network, the task stops at 113 until enableMobileData is called for it.
        assertEquals(113, waitFor(taskId, 113));
        assertEquals(0, sdk.enableMobileData(taskId));
        assertEquals(105, waitFor(taskId, 105));
        // allowed at once, before or after the new task's first check
        long allowed = sdk.download(context, "e2", files, null, "token", false, false, false);
        assertEquals(0, sdk.enableMobileData(allowed));
        assertEquals(105, waitFor(allowed, 105));
        // An id with no task answers -100.
        assertEquals(-100, sdk.enableMobileData(-5));
    }

    @Test
    public void f_downloadsAFolderPatch() throws Exception {
        put("f/v1/a.txt", "old a".getBytes(StandardCharsets.UTF_8));
        put("f/v2/a.txt", "new a".getBytes(StandardCharsets.UTF_8));
        put("f/v2/c.txt", "new c".getBytes(StandardCharsets.UTF_8));
        // The server builds a folder patch from f/v1/ to f/v2/, stores it as f/p and replies with
        // its size.
        JSONObject patch = new JSONObject(StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/patch?old=f/v1/&new=f/v2/&name=f/p", null));
        File folder = new File(root, "f/assets");
        folder.mkdirs();
        // The local folder holds the v1 contents, which the patch turns into v2.
        Files.write(new File(folder, "a.txt").toPath(), "old a".getBytes(StandardCharsets.UTF_8));
        List<HGDownloadFolders> folders = Arrays.asList(new HGDownloadFolders(files() + "f/p", patch.getLong("size"), 7, "assets"));
        // For a folder, the estimate is the patch size given in the HGDownloadFolders entry.
        assertEquals(patch.getLong("size"), sdk.getEstimatedDownloadFolderSize("f", folders));

        long taskId = sdk.downloadFolder(context, "f", "token", new ArrayList<HGDownloadBase>(folders), false);

        assertEquals(105, waitFor(taskId, 105));
        assertEquals("new a", new String(Files.readAllBytes(new File(folder, "a.txt").toPath()), StandardCharsets.UTF_8));
        // The patch both rewrites the existing a.txt and adds c.txt, which was not there before.
        assertEquals("new c", new String(Files.readAllBytes(new File(folder, "c.txt").toPath()), StandardCharsets.UTF_8));
    }

    private String entry(String url, JSONObject stored, int fileId, String path) throws Exception {
        // This builds one entry of the JSON lists that the update calls take, with fileId, url,
        // size, md5 and path.
        return new JSONObject().put("fileId", fileId).put("url", url).put("size", stored.getLong("size"))
                .put("md5", stored.getString("md5")).put("path", path).toString();
    }

    @Test
    public void g_updatesDownloadOnlyWhatTheGameLacksAndPatch() throws Exception {
        byte[] old = random(50_000);
        byte[] changed = old.clone();
        // Flipping one bit at byte 100 makes game.bin differ from old.bin by a single byte, so the
        // patch between them is small.
        changed[100] ^= 1;
        put("g/old.bin", old);
        JSONObject game = put("g/game.bin", changed);
        JSONObject extra = put("g/extra.bin", random(2000));
        JSONObject patch = new JSONObject(StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/patch?old=g/old.bin&new=g/game.bin&name=g/game.patch", null));
        File folder = new File(root, "g");
        folder.mkdirs();
        // The local game.bin starts as the old bytes, which the patch is applied to.
        Files.write(new File(folder, "game.bin").toPath(), old);
        // extra.bin is tagged with version 3, which later calls rewrite to 1 or strip.
        String total = "[" + entry("game.bin", game, 1, "game.bin") + "," + entry("extra.bin", extra, 2, "extra.bin").replace("}", ",\"version\":3}") + "]";
        // The patch entry targets game.bin from base game.bin, and its md5 is replaced with that
        // of the new game.bin.
        String patches = "[" + entry("game.patch", patch, 3, "game.bin").replace("}", ",\"base\":\"game.bin\"}")
                .replace(patch.getString("md5"), game.getString("md5")) + "]";
        String base = files() + "g/";
        // Without version tags, both the patch and extra.bin count: the patch size plus 2000.
        assertEquals(patch.getLong("size") + 2000, sdk.getEstimatedUpdateSizeV2("app", "", base, "g", "gv2", total.replace(",\"version\":3", ""), patches));

        // With extra.bin tagged version 1 and the last argument 2, only the patch is fetched and
        // extra.bin is skipped, as the next lines check.
        long taskId = sdk.updateV3(context, "app", "[]", base, "g", "gv3", total.replace("\"version\":3", "\"version\":1"), patches, false, 2);

        assertEquals(105, waitFor(taskId, 105));
        assertEquals(patch.getLong("size"), sdk.getTotalDownloadSize(taskId));
        assertTrue(Arrays.equals(changed, Files.readAllBytes(new File(folder, "game.bin").toPath())));
        assertFalse(new File(folder, "extra.bin").exists());

        // The append list states that fileId 1 already has the new size and md5, so this update
        // fetches only extra.bin's 2000 bytes.
        String append = "[{\"fileId\":1,\"size\":" + game.getLong("size") + ",\"md5\":\"" + game.getString("md5") + "\"}]";
        taskId = sdk.updateV2(context, "app", append, base, "g", "gv2", total, patches, false);
        assertEquals(105, waitFor(taskId, 105));
        assertEquals(2000L, sdk.getTotalDownloadSize(taskId));
        assertTrue(new File(folder, "extra.bin").exists());

        // Every listed file is now present, so both the estimate and the update's download total
        // are 0.
        assertEquals(0L, sdk.getEstimatedUpdateSize("g", "1", base, total));
        taskId = sdk.update(context, "g", "1", base, total, false);
        assertEquals(105, waitFor(taskId, 105));
        assertEquals(0L, sdk.getTotalDownloadSize(taskId));
    }

    @Test
    public void h_clearUselessFilesKeepsTheListedOnes() throws Exception {
        File folder = new File(root, "h/res");
        folder.mkdirs();
        Files.write(new File(folder, "keep.txt").toPath(), new byte[1]);
        Files.write(new File(folder, "old.txt").toPath(), new byte[1]);
        // A folder under .hgdownload in the root is removed by clearUselessFiles even though no
        // list names it.
        File leftover = new File(root, ".hgdownload/gone");
        leftover.mkdirs();

        // Only files named in each HGGameFile's list survive in its folder; every other file there
        // is deleted.
        assertEquals(0, sdk.clearUselessFiles(root.getPath(), Arrays.asList(new HGGameFile("h/res", Arrays.asList("keep.txt")))));

        assertTrue(new File(folder, "keep.txt").exists());
        assertFalse(new File(folder, "old.txt").exists());
        assertFalse(leftover.exists());
    }

    @Test
    public void i_unzipMd5AndPatchFailuresStopTheTaskWithTheirCode() throws Exception {
        JSONObject stored = put("i/notzip.zip", random(3000));
        // Random bytes under a .zip path fail to unzip, which stops the task at 300.
        long taskId = sdk.download(context, "i1", Arrays.asList(file(files() + "i/notzip.zip", stored, 1, "notzip.zip")), null, "t", false, false, false);
        assertEquals(300, waitFor(taskId, 300));
        assertEquals(0, sdk.cancelAndClear(taskId));

        HGDownloadFile wrongMd5 = file(files() + "i/notzip.zip", stored, 1, "a.bin");
        // The md5 set here does not match the stored file, so the task stops at 208 and the file
        // is not kept.
        wrongMd5.md5 = "0123456789abcdef0123456789abcdef";
        taskId = sdk.download(context, "i2", Arrays.asList(wrongMd5), files(), "t", false, false, true);
        assertEquals(208, waitFor(taskId, 208));
        assertFalse(new File(root, "i2/a.bin").exists());

        // The URL i/none was never uploaded, and the task stops at 205.
        taskId = sdk.download(context, "i3", Arrays.asList(file(files() + "i/none", stored, 1, "a.bin")), null, "t", false, false, false);
        assertEquals(205, waitFor(taskId, 205));

        new File(root, "i4").mkdirs();
        Files.write(new File(root, "i4/game.bin").toPath(), new byte[10]);
        String total = "[" + entry("notzip.zip", stored, 1, "game.bin") + "]";
        // The patch entry uses fileId 41 and points at random bytes rather than a real patch, so
        // applying it stops the task at 308.
        String badPatch = "[" + entry("notzip.zip", stored, 41, "game.bin").replace("}", ",\"base\":\"game.bin\"}") + "]";
        taskId = sdk.updateV2(context, "app", "", files() + "i/", "i4", "i4", total, badPatch, false);
        assertEquals(308, waitFor(taskId, 308));
        assertEquals(0, sdk.cancelAndClear(taskId));
        // the file whose patch failed now comes whole
        taskId = sdk.updateV2(context, "app", "", files() + "i/", "i4", "i4", total, badPatch, false);
        assertEquals(105, waitFor(taskId, 105));
        // Once the patch fails, the retry writes the whole stored file, and its md5 matches the
        // one the server reported.
        assertEquals(stored.getString("md5"), HGDownloadTaskManagement.md5(new File(root, "i4/game.bin")));
    }

    @Test
    public void j_eachArgumentErrorHasItsCode() throws Exception {
        List<HGDownloadBase> one = Arrays.asList(new HGDownloadFile("u", 1, 1, "p"));
        // The codes follow the inputs: an empty second argument gives -105, an empty list -103, a
        // non-ASCII token -107, the check flag with an empty base -112, size 0 -104, the same file
        // twice -102 and an empty path -111.
        assertEquals(-105L, sdk.download(context, "", one, "", "t", false, false, false));
        assertEquals(-103L, sdk.download(context, "s", new ArrayList<>(), "", "t", false, false, false));
        assertEquals(-107L, sdk.download(context, "s", one, "", "\u00e9", false, false, false));
        assertEquals(-112L, sdk.download(context, "s", one, "", "t", false, false, true));
        assertEquals(-104L, sdk.download(context, "s", Arrays.asList(new HGDownloadFile("u", 0, 1, "p")), "", "t", false, false, false));
        assertEquals(-102L, sdk.download(context, "s", Arrays.asList(one.get(0), one.get(0)), "", "t", false, false, false));
        assertEquals(-111L, sdk.download(context, "s", Arrays.asList(new HGDownloadFile("u", 1, 1, "")), "", "t", false, false, false));
        HGDownloadFolders folder = new HGDownloadFolders("u", 1, 1, "p");
        // For folders, an empty list gives -114, an empty token -112, an empty URL -104, size 0
        // -115 and a duplicated entry -113.
        assertEquals(-114L, sdk.downloadFolder(context, "s", "t", new ArrayList<>(), false));
        assertEquals(-112L, sdk.downloadFolder(context, "s", "", Arrays.asList(folder), false));
        assertEquals(-104L, sdk.downloadFolder(context, "s", "t", Arrays.asList(new HGDownloadFolders("", 1, 1, "p")), false));
        assertEquals(-115L, sdk.downloadFolder(context, "s", "t", Arrays.asList(new HGDownloadFolders("u", 0, 1, "p")), false));
        assertEquals(-113L, sdk.downloadFolder(context, "s", "t", Arrays.asList(folder, folder), false));
        // update answers -117 for an empty base URL and -118 when the list is not a JSON array.
        assertEquals(-117L, sdk.update(context, "g", "1", "", "[]", false));
        assertEquals(-118L, sdk.update(context, "g", "1", "e", "{}", false));
        // An append list that does not parse gives -119, and empty fifth or sixth arguments give
        // -120 and -121. In updateV3, an empty entry gives -122, and unparsable patches give -123.
        assertEquals(-119L, sdk.updateV2(context, "a", "{", "e", "s", "n", "[]", "[]", false));
        assertEquals(-120L, sdk.updateV2(context, "a", "", "e", "", "n", "[]", "[]", false));
        assertEquals(-121L, sdk.updateV2(context, "a", "", "e", "s", "", "[]", "[]", false));
        assertEquals(-122L, sdk.updateV3(context, "a", "", "e", "s", "n", "[{}]", "[]", false, 1));
        assertEquals(-123L, sdk.updateV2(context, "a", "", "e", "s", "n", "[]", "x", false));
        String twice = "[" + entry("u", new JSONObject("{\"size\":1,\"md5\":\"m\"}"), 1, "p") + "," + entry("v", new JSONObject("{\"size\":1,\"md5\":\"m\"}"), 2, "p") + "]";
        // The two entries have different ids and URLs but share the path "p", which counts as a
        // duplicate: -102.
        assertEquals(-102L, sdk.updateV2(context, "a", "", "e", "s", "n", twice, "[]", false));
        // -112 also answers an empty root for clearUselessFiles, and an empty game file list
        // answers -116.
        assertEquals(-112, sdk.clearUselessFiles("", Arrays.asList(new HGGameFile("p", new ArrayList<>()))));
        assertEquals(-116, sdk.clearUselessFiles(root.getPath(), new ArrayList<>()));
        assertEquals(-110, sdk.setLanguageType(5));
        assertEquals(-108, sdk.setNotificationTitle(""));
        // Titles are keyed by language type. Key 9 answers -109, while key 1 is accepted.
        assertEquals(-109, sdk.setNotificationTitle("{\"9\":\"t\"}"));
        assertEquals(0, sdk.setNotificationTitle("{\"1\":\"Update\"}"));
        assertEquals(-100, sdk.pause(-1));
    }

    @Test
    public void k_onDestroyPausesAndClearAllTasksDropsThem() throws Exception {
        List<HGDownloadBase> files = Arrays.asList(file(files() + "k/big.bin", put("k/big.bin", random(400_000)), 1, "big.bin"));
        throttle(100_000);
        try {
            long taskId = sdk.download(context, "k", files, null, "token", false, false, false);
            // The task is caught while downloading (112), so onDestroy has a running task to
            // pause.
            assertEquals(112, waitFor(taskId, 112));
            sdk.onDestroy(context);
            assertEquals(113, waitFor(taskId, 113));
            JSONObject info = new JSONObject(sdk.getTaskInfo(taskId));
            assertEquals(113, info.getInt("state"));
            // getTaskInfo answers JSON with the task's state and its full size, even though the
            // download has not finished.
            assertEquals(400_000L, info.getLong("totalSize"));

            assertEquals(0, sdk.clearAllTasks());
            assertEquals(-100, sdk.getTaskState(taskId));
            // After clearAllTasks, the id is unknown: its state is -100 and its info is an empty
            // string.
            assertEquals("", sdk.getTaskInfo(taskId));
        } finally {
            throttle(0);
        }
    }

    @Test
    public void l_theNotificationHasTheTitleOfTheLanguageSet() {
        // The title map holds one title per language type, and language 1 selects "Update".
        assertEquals(0, sdk.setNotificationTitle("{\"0\":\"更新\",\"1\":\"Update\"}"));
        assertEquals(0, sdk.setLanguageType(1));
        // Creating and starting the service posts the notification, and its title follows the
        // language set above.
        Robolectric.buildService(HGDownloadService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Update", shadowOf(shown).getContentTitle());
    }
}
