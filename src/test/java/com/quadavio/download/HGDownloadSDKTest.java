package com.quadavio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadavio.download.contacts.HGDownloadBase;
import com.quadavio.download.contacts.HGDownloadConfig;
import com.quadavio.download.contacts.HGDownloadFile;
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

/** J22: the download SDK from its start, HGDownloadSDK.getInstance(), against the stand-in file server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HGDownloadSDKTest {

    private static File root;
    private final HGDownloadSDK sdk = HGDownloadSDK.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    static String files() {
        return "http://" + StandIn.ip() + ":8080/files/";
    }

    /** Stores a file on the stand-in; answers its {size, md5}. */
    static JSONObject put(String name, byte[] data) throws Exception {
        StandIn.start();
        return new JSONObject(StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/files/" + name, Base64.getEncoder().encodeToString(data)));
    }

    static byte[] random(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    static void throttle(int bytesPerSecond) throws Exception {
        StandIn.call("POST", "http://" + StandIn.ip() + ":8080/standin/throttle?bps=" + bytesPerSecond, null);
    }

    private void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        if (root == null) {
            root = Files.createTempDirectory("hgdownload").toFile();
        }
    }

    /** Polls the task until its state is one of the given ones; returns it. */
    int waitFor(long taskId, Integer... states) throws InterruptedException {
        int state = sdk.getTaskState(taskId);
        for (int i = 0; i < 300 && !Arrays.asList(states).contains(state); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            state = sdk.getTaskState(taskId);
        }
        return state;
    }

    static HGDownloadFile file(String url, JSONObject stored, int fileId, String path) {
        return new HGDownloadFile(url, stored.optLong("size"), fileId, path);
    }

    @Test
    public void a_initChecksItsConfigThenGetsReady() throws Exception {
        assertEquals(-300L, sdk.download(context, "x", new ArrayList<>(), "", "t", false, false, false));
        assertEquals(-300, sdk.setLanguageType(0));
        assertEquals(-301, sdk.init(context, null));
        assertEquals(-106, sdk.init(context, new HGDownloadConfig(root + "/missing")));
        assertEquals(0, sdk.init(context, new HGDownloadConfig(root.getPath())));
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
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("x.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("sub/y.txt"));
            out.write("y".getBytes(StandardCharsets.UTF_8));
        }
        HGDownloadFile checked = file(files() + "b/data.bin", put("b/data.bin", data), 1, "bin/data.bin");
        checked.md5 = put("b/data.bin", data).getString("md5");
        List<HGDownloadBase> files = Arrays.asList(checked, file(files() + "b/pack.zip?v=1", put("b/pack.zip", zip.toByteArray()), 2, "pack.zip"));

        long taskId = sdk.download(context, "b", files, files(), "token", false, false, true);

        assertTrue(taskId > 0);
        assertEquals(105, waitFor(taskId, 105));
        assertEquals(300_000L + zip.size(), sdk.getTotalDownloadSize(taskId));
        assertEquals(sdk.getTotalDownloadSize(taskId), sdk.getDownloadedSize(taskId));
        assertEquals(100, sdk.getDecompressedProgress(taskId));
        assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "b/bin/data.bin").toPath())));
        assertEquals("y", new String(Files.readAllBytes(new File(root, "b/pack/sub/y.txt").toPath()), StandardCharsets.UTF_8));
        assertEquals(0, sdk.finish(taskId));
        assertEquals(-100, sdk.getTaskState(taskId));
    }

    @Test
    public void c_pauseDropsTheDownloaderAndResumeGoesOnWithRange() throws Exception {
        byte[] data = random(400_000);
        List<HGDownloadBase> files = Arrays.asList(file(files() + "c/big.bin", put("c/big.bin", data), 1, "big.bin"));
        assertEquals(400_000L, sdk.getEstimatedDownloadSize("c", Arrays.asList((HGDownloadFile) files.get(0))));
        throttle(100_000);
        try {
            long taskId = sdk.download(context, "c", files, null, "token", false, false, false);
            assertEquals(112, waitFor(taskId, 112));
            for (int i = 0; i < 100 && sdk.getDownloadSpeed(taskId) == 0; i++) {
                Thread.sleep(20);
            }
            assertTrue(sdk.getDownloadSpeed(taskId) > 0);
            assertEquals(0, sdk.pause(taskId));
            assertEquals(-201, sdk.resume(taskId));
            assertEquals(113, waitFor(taskId, 113));
            long downloaded = sdk.getDownloadedSize(taskId);
            assertTrue(downloaded > 0 && downloaded < 400_000);
            assertEquals(400_000L - downloaded, sdk.getEstimatedDownloadSize("c", Arrays.asList((HGDownloadFile) files.get(0))));
            assertEquals(-200, sdk.pause(taskId));
            throttle(0);

            assertEquals(0, sdk.resume(taskId));
            assertEquals(105, waitFor(taskId, 105));
            assertTrue(Arrays.equals(data, Files.readAllBytes(new File(root, "c/big.bin").toPath())));
            String ranges = StandIn.call("GET", "http://" + StandIn.ip() + ":8080/standin/ranges/c/big.bin", null);
            assertTrue(ranges, ranges.contains("bytes=0-\nbytes=" + downloaded + "-"));
        } finally {
            throttle(0);
        }
    }
}
