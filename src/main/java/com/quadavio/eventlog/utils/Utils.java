/*
 * Fills the identifier, network and server-side fields of ParameterClass.DeviceInfo and keeps each
 * value in that static field once found. The uuid and device_id are also stored in the HGEventLog
 * SharedPreferences, so they survive restarts. getDeviceId builds on getAndroidId and getUuid, and
 * the background thread in getAsynchronousServiceData calls it as well. refreshNetState needs init
 * to have run first, and both HTTP requests go through the one shared client and the private call
 * helper.
 */
package com.quadavio.eventlog.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadavio.eventlog.InitConfig;
import com.quadavio.eventlog.ParameterClass;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fills the identifiers, network state and server-side data of ParameterClass.DeviceInfo. The
 * identifiers that need a vendor's service (OAID, GAID) stay empty: this host has none.
 */
public class Utils {
    private static final String SP_NAME = "HGEventLog";
    private static final String SP_UUID = "uuid";
    /**
     * One client serves both requests: 10 seconds to connect, 30 seconds to read.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void init(Context context) {
        // Only the application context is kept, so this static field never holds on to an
        // Activity.
        appContext = context.getApplicationContext();
    }

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * On a worker thread: the device's address as the IPv6 endpoint sees it, then, with risk
     * control on, the risk labels of this device for the params_config account. A null URL or a
     * failed call leaves the field null.
     */
    public static void getAsynchronousServiceData(final Context context, final String ipv6Url, final InitConfig initConfig,
                                                  final GetConfigWithFile getConfigWithFile, final String region) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(ipv6Url)) {
                    JSONObject ipv6 = call(new Request.Builder().url(ipv6Url).get().build());
                    // A null default means a missing "ipv6" key leaves the field null, not an
                    // empty string, so ParameterClass.toJson leaves it out of the batch.
                    if (ipv6 != null) ParameterClass.DeviceInfo.ipv6 = ipv6.optString("ipv6", null);
                }
                // The risk endpoint depends on the region; a null or empty URL skips the request.
                String riskUrl = UrlConfig.getInstance().getRisk(region);
                if (initConfig != null && initConfig.isEnableRiskControl() && !TextUtils.isEmpty(riskUrl)) {
                    JSONObject params = getConfigWithFile.getParamsJson();
                    // With no params config, optString gives "" for organization and app_id, so
                    // the form is still sent, with those two values empty.
                    if (params == null) params = new JSONObject();
                    FormBody form = new FormBody.Builder()
                            .add("organization", params.optString(SDKContact.SM_ORGANIZATION))
                            .add("app_id", params.optString(SDKContact.SM_APP_ID))
                            .add("device_id", getDeviceId(context)).build();
                    JSONObject risk = call(new Request.Builder().url(riskUrl).post(form).build());
                    if (risk != null) ParameterClass.DeviceInfo.risk_labels = risk.optString("risk_labels", null);
                }
            }
        }, "HGEventLog-service-data").start();
    }

    private static JSONObject call(Request request) {
        // Try-with-resources closes the response. A non-2xx answer, a null body or a body that is
        // not JSON all end in null; a parse failure lands in the catch and is logged as a warning.
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) return new JSONObject(response.body().string());
            LogHelper.Log(1, request.url() + " answered " + response.code());
        } catch (Exception e) {
            LogHelper.Log(1, request.url() + " failed:" + e);
        }
        return null;
    }

    public static String getAndroidId(Context context) {
        // Only a non-null result is cached; if Settings returns null, the next call asks again.
        if (ParameterClass.DeviceInfo.android_id == null) {
            ParameterClass.DeviceInfo.android_id =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return ParameterClass.DeviceInfo.android_id;
    }

    /** OAID needs the handset maker's identifier service; the host has none. */
    public static String getOaid(Context context) {
        ParameterClass.DeviceInfo.oaid = "";
        return ParameterClass.DeviceInfo.oaid;
    }

    /** GAID needs Google Play services; the host has none. */
    public static String getGaid(Context context) {
        ParameterClass.DeviceInfo.gaid = "";
        return ParameterClass.DeviceInfo.gaid;
    }

    /** A random id made once per install and kept. */
    public static String getUuid(Context context) {
        if (ParameterClass.DeviceInfo.uuid == null) {
            String uuid = sp(context).getString(SP_UUID, null);
            // On the first run of an install the new id is saved with apply, which writes in the
            // background.
            if (uuid == null) {
                uuid = UUID.randomUUID().toString();
                sp(context).edit().putString(SP_UUID, uuid).apply();
            }
            ParameterClass.DeviceInfo.uuid = uuid;
        }
        return ParameterClass.DeviceInfo.uuid;
    }

    /** The Android id when there is one, else the install's UUID; kept once chosen. */
    public static synchronized String getDeviceId(Context context) {
        // The lock stops the caller and the service-data thread from choosing and storing
        // different ids at the same time. Once stored, the id wins even if the Android id changes
        // later.
        if (ParameterClass.DeviceInfo.device_id == null) {
            String deviceId = sp(context).getString(SDKContact.UNIQUE_DEVICE_ID, null);
            if (deviceId == null) {
                // An empty Android id falls back to the UUID; for example, "" gives something like
                // "3f2a…-…" and that is what gets stored. The second getAndroidId call returns the
                // cached value.
                deviceId = TextUtils.isEmpty(getAndroidId(context)) ? getUuid(context) : getAndroidId(context);
                sp(context).edit().putString(SDKContact.UNIQUE_DEVICE_ID, deviceId).apply();
            }
            ParameterClass.DeviceInfo.device_id = deviceId;
        }
        return ParameterClass.DeviceInfo.device_id;
    }

    /** Wi-Fi, mobile data, another connection's type name, or NO_NETWORK. */
    public static void refreshNetState() {
        // Before init this returns at once, and network keeps its old value, which is null at
        // first.
        if (appContext == null) return;
        ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that is present but not connected, such as one still connecting, counts as
        // NO_NETWORK.
        if (info == null || !info.isConnected()) ParameterClass.DeviceInfo.network = SDKContact.NO_NETWORK;
        else if (info.getType() == ConnectivityManager.TYPE_WIFI) ParameterClass.DeviceInfo.network = SDKContact.WIFI;
        else if (info.getType() == ConnectivityManager.TYPE_MOBILE) ParameterClass.DeviceInfo.network = SDKContact.MOBILE_DATA;
        else ParameterClass.DeviceInfo.network = info.getTypeName();
    }
}
