/*
 * Tests QR scan login in both directions against the scan endpoints under SCAN. In the first test
 * the game scans: setData 1004 starts the scanner activity, the test hands back the scanned text,
 * and the SDK posts "54" results whose flag the test waits for; the other device then trades its
 * scan code for a token. In the second test the login page draws this device's code, the test
 * decodes the bitmap with ZXing, and a second session scans and confirms the code, after which
 * this device receives its login result. Both tests share Login.results, so each awaited result is
 * removed once it has been seen.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quadavio.arknights.example.ExampleGameActivity;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.scan.ScanLoginFragment;
import com.quadavio.testing.StandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/** Scan login: setData 1004 confirms another device's code; the login pages show this device's. */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginTest {

    private static final String SCAN = "https://as.studio.example/user/scan/v1/";

    private static JSONObject scanApi(String path, String body) throws Exception {
        // A null body makes the call a GET of path, and any other body a POST of that body; the
        // reply is parsed as one JSON object.
        return new JSONObject(StandIn.call(body == null ? "GET" : "POST", SCAN + path, body));
    }

    /** setData 1004 with the scanner app reading text; the flag it gave. */
    private static void scan(ExampleGameActivity game, String text) throws Exception {
        // The empty setData 1004 starts the scanner activity for a result. Idling the main looper
        // lets it start before the test looks it up.
        game.extension.setData(1004, "");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(ScanLoginFragment.SCAN_ACTION, request.intent.getAction());
        // The test answers with RESULT_OK and puts the scanned text under the SCAN_RESULT extra.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
    }

    /** Waits for 54 {code 1004, flag} and takes it from the results. */
    private static void awaitFlag(int flag) throws InterruptedException {
        // For flag 0 the awaited string is 54 {"code":1004,"msg":{"flag":0}}. It must match the
        // posted result exactly, spacing and key order included.
        String result = "54 {\"code\":1004,\"msg\":{\"flag\":" + flag + "}}";
        Login.idle(() -> Login.results.contains(result));
        // Removing the result means a later wait for the same flag, as with the two flag-1 waits,
        // only sees a new result.
        Login.results.remove(result);
    }

    @Test
    public void scanConfirmsAnotherDevicesCode() throws Exception {
        ExampleGameActivity game = Login.start();
        // not logged in (the class's other test may have logged in)
        game.user.logout();
        // A scan while logged out gives flag 2 without any scanned text being handed back.
        game.extension.setData(1004, "");
        awaitFlag(2);

        game.user.login();
        Login.smsLogin(game, "13800000911");
        assertEquals("13800000911", Login.loggedIn());
        // the other device shows its code
        String scanId = scanApi("gen_scan_login", "{\"appCode\":\"other-app\"}").getJSONObject("data").getString("scanId");
        scan(game, scanId);
        // Confirming the tips dialog approves the code, and the result is flag 0.
        Login.click(Login.page(game, "tips_dialog"), R.id.hg_tips_dialog_button_confirm);
        awaitFlag(0);
        // and logs in as this user
        JSONObject status = scanApi("scan_status?scanId=" + scanId, null).getJSONObject("data");
        // The code's status is now 2, and it carries the scanCode that token_by_scan_code trades
        // for a token. That token's basic info names this device's phone.
        assertEquals(2, status.getInt("status"));
        String token = scanApi("token_by_scan_code", "{\"appCode\":\"other-app\",\"from\":0,\"scanCode\":\"" + status.getString("scanCode") + "\"}")
                .getJSONObject("data").getString("token");
        assertEquals("13800000911", new JSONObject(AccountCentreTest.api("info/v1/basic", "{\"token\":\"" + token + "\"}")).getJSONObject("data").getString("phone"));

        // a used code, and a code declined on this device
        scan(game, scanId);
        awaitFlag(1);
        scan(game, scanApi("gen_scan_login", "{\"appCode\":\"other-app\"}").getJSONObject("data").getString("scanId"));
        Login.click(Login.page(game, "tips_dialog"), R.id.hg_tips_dialog_button_cancel);
        awaitFlag(1);
    }

    @Test
    public void loginPageQRCodeLogsThisDeviceIn() throws Exception {
        ExampleGameActivity game = Login.start();
        // other is the token of a second session for the same account, which confirms the code
        // shown on this device.
        String other = AccountCentreTest.signIn("13800000912");
        Login.paid("13800000912");
        game.user.login();
        ImageView qr = Login.page(game, "login_fragment").findViewById(R.id.hg_login_view_image_view_qr_code);
        // The code is only drawn once the page has fetched it, so the test waits for a drawable.
        Login.idle(() -> qr.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // getPixels fills the array row by row with a stride equal to the width, which is the ARGB
        // layout that RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // the code as drawn, so read as a pure one (finding it in a photo misreads some codes)
        String scanId = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, true)).getText();

        // the other device, signed in, scans and confirms it
        JSONObject scanned = scanApi("scan_login", "{\"token\":\"" + other + "\",\"appCode\":\"x\",\"scanId\":\"" + scanId + "\"}");
        // scan_login answers with the app code of the device that showed the code. A reply status
        // of 0 from update_scan_status confirms the code, and this device then receives its login
        // result.
        assertEquals("example-app-code", scanned.getJSONObject("data").getString("appCode"));
        assertEquals(0, scanApi("update_scan_status", "{\"token\":\"" + other + "\",\"scanId\":\"" + scanId + "\"}").getInt("status"));
        assertEquals("13800000912", Login.loggedIn());
    }
}
