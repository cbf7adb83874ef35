/*
 * Robolectric tests that send the example game's share plug-in setData 35 with an image path and
 * extra data, click the panel's icons, and check the result strings the game reports. Before each
 * test the HGShareSDK, HGShare and FileProvider static state is reset and a new activity is
 * started, so the lazy init on the first share runs again. Apps are installed by registering
 * package info with the shadow package manager. The cases cover panel order, installed and missing
 * apps, photo saving with and without permission, size and format errors, bad requests and a
 * failed init.
 */
package com.hg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.open.douyin.ShareToContact;
import com.quadavio.arknights.R;
import com.quadavio.arknights.douyinapi.DouYinEntryActivity;
import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.testing.Collector;
import com.quadavio.testing.Game;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/** Share through the example game's HGShareImpl plug-in (setData 35). */
@RunWith(RobolectricTestRunner.class)
public class HGShareImplTest {

    /**
     * The recorded strings for a completed share and a closed panel; error builds the third form,
     * with inner code 2 and an errorCode.
     */
    private static final String SHARED = "54 {\"code\":8,\"msg\":{\"code\":0}}";
    private static final String CLOSED = "54 {\"code\":8,\"msg\":{\"code\":1}}";

    private ExampleGameActivity game;
    private List<String> results;

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Before
    public void startGame() {
        // The SDKs are singletons of the process: each test starts from a fresh one.
        ReflectionHelpers.setStaticField(HGShareSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(HGShare.class, "instance", null);
        // FileProvider caches its path setup per authority in sCache, so an empty map keeps one
        // test's provider from leaking into the next.
        ReflectionHelpers.setStaticField(android.support.v4.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        game = Robolectric.setupActivity(ExampleGameActivity.class);
        // results collects every result the game reports; next removes them in order.
        results = Game.listen();
    }

    @Test
    public void initsOnTheFirstShareThenSharesFromThePanel() throws Exception {
        String image = image("shot.png");
        // The later event-log check searches the game's channel for "role-r1".
        share(image, "role-r1");
        // Weibo's init is asynchronous: the request waits for it, then the panel shows.
        assertEquals(List.of(R.mipmap.hg_platform_shar_skland, R.mipmap.hg_platform_shar_bilibili,
                R.mipmap.hg_platform_shar_taptap, R.mipmap.hg_platform_shar_douying, R.mipmap.hg_platform_shar_weibo,
                R.mipmap.hg_platform_shar_wechat_friend, R.mipmap.hg_platform_shar_wechat_zone,
                R.mipmap.hg_platform_shar_qq_friend, R.mipmap.hg_platform_shar_qq_zone,
                R.mipmap.hg_platform_shar_download), iconIds());

        // QQ, share id 3, is not installed yet, so the click gives error(1), the same answer every
        // platform gives below when its app is missing.
        click(3);
        assertEquals(error(1), next());
        install("com.tencent.mobileqq");
        share(image, "{}");
        click(3);
        assertEquals(SHARED, next());
        Intent qq = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // QQ receives the local path itself rather than a content URI.
        assertEquals(image, qq.getStringExtra("imageLocalUrl"));
        assertNull(panel());

        // The clicks and results reach the SDK's event log, and the game's with its extra data.
        assertTrue(Collector.await("hg-share-game", batches -> batches.toString().contains("role-r1")).toString()
                .contains("role-r1"));
        assertTrue(Collector.await("hg-share-sdk", batches -> batches.toString().contains("share_result")).toString()
                .contains("share_result"));
    }

    @Test
    public void eachPlatformAnswersNotInstalledThenSharesOnceInstalled() throws Exception {
        String image = image("shot.png");
        // Indexed by share id minus one: ids 1 and 2 both target WeChat, 3 and 4 both target QQ,
        // then come Weibo, Douyin, TapTap and Bilibili. SKLand, id 9, is installed separately.
        String[] apps = {"com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mobileqq",
                "com.sina.weibo", "com.ss.android.ugc.aweme", "com.taptap", "tv.danmaku.bili"};
        for (int id = 1; id <= 8; id++) {
            share(image, "{}");
            click(id);
            assertEquals("share id " + id, error(1), next());
        }
        // SKLand, not installed, opens its store page and leaves the panel open.
        share(image, "{}");
        click(9);
        // A missing SKLand opens its store page, records no result and keeps the panel up.
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().endsWith("id=com.quadavio.skland"));
        assertTrue(results.isEmpty());
        ((ViewGroup) panel()).getChildAt(0).performClick();
        assertEquals(CLOSED, next());

        for (String app : apps) {
            install(app);
        }
        install("com.quadavio.skland");
        for (int id = 1; id <= 9; id++) {
            share(image, "{}");
            click(id);
            assertEquals("share id " + id, SHARED, next());
            Intent sent = shadowOf(game).getNextStartedActivity();
            assertEquals(id == 9 ? "com.quadavio.skland" : apps[id - 1], sent.getPackage());
            // All but QQ and Bilibili get the image through the app's file providers.
            assertEquals("share id " + id, id != 3 && id != 4 && id != 8,
                    sent.getExtras().toString().contains("content://com.quadavio.arknights."));
        }
        // Douyin answers through the game's entry activity, which finishes.
        Intent answer = new Intent().putExtra(ShareToContact.Response.EXTRA_ERROR_CODE, 0);
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, answer).create().get().isFinishing());
    }

    @Test
    public void savesThePhotoAskingForThePermissionBeforeAndroid10() throws Exception {
        String image = image("shot.png");
        share(image, "{}");
        click(0);
        assertEquals(SHARED, next());

        int sdk = Build.VERSION.SDK_INT;
        // Pretending to run on Android 9 sends the save through the storage permission and the
        // media store; the finally block restores the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        PreQMediaStore store = Robolectric.setupContentProvider(PreQMediaStore.class, "media");
        try {
            String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            share(image, "{}");
            click(0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Accepting the explanation dialog leads to a request with code 13567; answering it as
            // denied gives error(0).
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(13567, shadowOf(game).getLastRequestedPermission().requestCode);
            game.onRequestPermissionsResult(13567, permission, new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(error(0), next());
            // cancelling the request's explanation declines it too
            share(image, "{}");
            click(0);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(error(0), next());

            share(image, "{}");
            click(0);
            // The grant is delivered straight to the activity. The photo is written to the DATA
            // path of the first inserted row, under a name starting with "shot-".
            game.onRequestPermissionsResult(13567, permission, new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(SHARED, next());
            File saved = new File(store.rows.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
            assertTrue(saved.getName().startsWith("shot-") && saved.length() > 0);

            // Once the permission is already held, the save goes through without asking.
            shadowOf(game.getApplication()).grantPermissions(permission);
            share(image, "{}");
            click(0);
            assertEquals(SHARED, next());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void reportsBadImagesSizesAndRequests() throws Exception {
        // A missing file gives error(3) even though QQ is not installed.
        share(new File(game.getFilesDir(), "gone.png").getPath(), "{}");
        click(3);
        assertEquals(error(3), next());
        // Each platform takes images up to its own limit (QQ 5 MB, WeChat 25 MB, SKLand 19 MB).
        share(sized(5 << 20), "{}");
        click(3);
        assertEquals(error(1), next());
        install("com.tencent.mm");
        install("com.quadavio.skland");
        // Pairs of share id and byte limit: 5 << 20 is 5,242,880, 25 << 20 is 26,214,400 and 19 <<
        // 20 is 19,922,944. Each file is one byte over its limit.
        int[][] limits = {{3, 5 << 20}, {1, 25 << 20}, {9, 19 << 20}};
        for (int[] limit : limits) {
            share(sized(limit[1] + 1), "{}");
            click(limit[0]);
            assertEquals("share id " + limit[0], error(4), next());
        }
        // a file that is no image, and an image outside what the file providers share
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With invalid image data now refused, a 100-byte file that is not an image gives
        // error(3).
        share(sized(100), "{}");
        click(1);
        assertEquals(error(3), next());
        install("com.sina.weibo");
        File outside = new File(game.getDataDir(), "outside.png");
        // Weibo receives images through a provider, and the data directory lies outside what the
        // providers share, so it answers error(3).
        assertTrue(new File(image("outside.png")).renameTo(outside));
        share(outside.getPath(), "{}");
        click(5);
        assertEquals(error(3), next());

        // A request without extraData and one that is not JSON are each answered at once with
        // error(-1), without any click; setData 34 answers nothing.
        game.share.setData(35, "{\"imgPath\":\"a.png\"}");
        game.share.setData(35, "not json");
        assertEquals(List.of(error(-1), error(-1)), results);
        results.clear();
        game.share.setData(34, "{}");
        assertTrue(results.isEmpty());
    }

    @Test
    public void aFailedInitDropsTheWaitingRequestsAndTheNextRetries() throws Exception {
        // The failed init answers the waiting request with error(0) and shows no panel; once
        // U8_ENV is set to prod, the next share runs the init again.
        Game.params("U8_ENV", "");
        share(image("shot.png"), "{}");
        assertEquals(List.of(error(0)), results);
        assertNull(panel());

        Game.params("U8_ENV", "prod");
        share(image("shot.png"), "{}");
        assertNotNull(panel());
        ((ViewGroup) panel()).getChildAt(0).performClick();
        assertEquals(List.of(error(0), CLOSED), results);
    }

    /** The media store before Android 10, which took the file's path (DATA) with the row. */
    public static class PreQMediaStore extends ContentProvider {
        /**
         * Rows in insertion order; the last segment of the URI that insert returns is the row's
         * index.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // For example, the first insert returns the URI with "/0" appended, and openFile
            // parses that back to rows.get(0).
            return Uri.withAppendedPath(uri, String.valueOf(rows.size() - 1));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file named by the row's DATA column, so the saver writes directly to the
            // path it stored.
            File file = new File(rows.get(Integer.parseInt(uri.getLastPathSegment())).getAsString(MediaStore.Images.ImageColumns.DATA));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static String error(int code) {
        // For example, error(4) yields the string with "errorCode":4 inside the inner msg.
        return "54 {\"code\":8,\"msg\":{\"code\":2,\"msg\":{\"errorCode\":" + code + "}}}";
    }

    private String image(String name) throws Exception {
        File file = new File(game.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A decodable 8 by 8 PNG, well under every platform's limit.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private String sized(long bytes) throws Exception {
        File file = new File(game.getFilesDir(), "big-" + bytes + ".png");
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength only sets the file's size, so the content is not an image; it passes as
            // one only while ShadowBitmapFactory accepts invalid data.
            out.setLength(bytes);
        }
        return file.getPath();
    }

    private void install(String app) {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        // WeChat's stand-in gives its version code as the API it supports.
        info.versionCode = 0x28000000;
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private void share(String image, String extraData) throws Exception {
        game.share.setData(35, new JSONObject().put("imgPath", image).put("extraData", extraData).toString());
        // Idling the main looper lets the panel be added before the next click.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next result; SavePhoto's come from its own thread. */
    private String next() throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 seconds), idling the looper each time; if
        // nothing arrives, remove(0) throws and the test fails.
        for (int i = 0; i < 100 && results.isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        return results.remove(0);
    }

    private View panel() {
        android.app.Fragment fragment = game.getFragmentManager().findFragmentByTag("hg_share_panel");
        // null when no panel fragment is attached, for example after a share or a close.
        return fragment == null ? null : fragment.getView();
    }

    private List<ImageView> icons() {
        List<ImageView> icons = new ArrayList<>();
        collect(panel(), icons);
        return icons;
    }

    /**
     * Walks the views depth-first, so icons come out in layout order, which click depends on.
     */
    private static void collect(View view, List<ImageView> icons) {
        if (view instanceof ImageView) {
            icons.add((ImageView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), icons);
            }
        }
    }

    private List<Integer> iconIds() {
        List<Integer> ids = new ArrayList<>();
        for (ImageView icon : icons()) {
            // The background's resource id shows which platform the icon belongs to.
            ids.add(shadowOf(icon.getBackground()).getCreatedFromResId());
        }
        return ids;
    }

    /** Clicks the panel's icon of share id: 9, 8, 7, 6, 5, 1, 2, 3, 4 in the row, then 0. */
    private void click(int shareId) throws Exception {
        // Matches the icon order checked in the first test: SKLand, id 9, comes first and
        // download, id 0, comes last.
        int[] order = {9, 8, 7, 6, 5, 1, 2, 3, 4, 0};
        for (int i = 0; i < order.length; i++) {
            if (order[i] == shareId) {
                icons().get(i).performClick();
            }
        }
        idle();
    }
}
