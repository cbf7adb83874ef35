/*
 * Stand-in of the carrier one-click login client (com.geetest.onelogin), whose other half is the
 * carriers' gateway: not served by any registry. Only the members the platform SDK calls.
 *
 * The SIM's number is the device's line 1 number (TelephonyManager); without one, the calls
 * answer status 500 with errorCode -20203 (check the SIM). preGetToken answers status 200 with
 * the masked number and the carrier (CM); requestToken asks the gateway of the stand-in server
 * for process_id, token and authcode, which the account server exchanges for the number. Results
 * arrive on the main thread.
 */
package com.geetest.onelogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OneLoginHelper {

    private static final String GATEWAY = "https://onelogin.studio.example/onelogin/token";
    private static final long PRE_TOKEN_VALIDITY_MS = 10 * 60 * 1000;
    private static final OneLoginHelper sInstance = new OneLoginHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;
    private String appId;
    private String number;
    private long preTokenTime = -1;

    public static OneLoginHelper with() {
        return sInstance;
    }

    public OneLoginHelper init(Context context) {
        this.context = context;
        return this;
    }

    private String simNumber() {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephony.getLine1Number();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JSONObject answer(Object... keyValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                object.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignore) {
        }
        return object;
    }

    private void deliver(final AbstractOneLoginListener listener, final JSONObject result) {
        mainHandler.post(() -> listener.onResult(result));
    }

    public void preGetToken(String appId, int timeout, AbstractOneLoginListener listener) {
        this.appId = appId;
        number = context == null ? null : simNumber();
        if (TextUtils.isEmpty(number) || number.length() != 11) {
            preTokenTime = -1;
            deliver(listener, answer("status", 500, "errorCode", -20203, "msg", "no SIM"));
            return;
        }
        preTokenTime = SystemClock.elapsedRealtime();
        deliver(listener, answer("status", 200, "number", number.substring(0, 3) + "****" + number.substring(7),
                "operator", "CM", "msg", "ok"));
    }

    public boolean isPreGetTokenResultValidate() {
        return preTokenTime >= 0 && SystemClock.elapsedRealtime() - preTokenTime < PRE_TOKEN_VALIDITY_MS;
    }

    public void requestToken(final AbstractOneLoginListener listener) {
        if (!isPreGetTokenResultValidate()) {
            deliver(listener, answer("status", 500, "errorCode", -20203, "msg", "no pre-token"));
            return;
        }
        final String body = answer("appId", appId, "number", number).toString();
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(GATEWAY).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    JSONObject token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    token.put("status", 200);
                    deliver(listener, token);
                }
            } catch (Exception e) {
                deliver(listener, answer("status", 500, "errorCode", -20200, "msg", String.valueOf(e.getMessage())));
            }
        }).start();
    }
}
