/*
 * Reports GPU version data for a sampled share of devices. The static initializer loads the native
 * hgvulkanapi library and creates the single instance. getGpuInfo queues a task on a one-thread
 * executor, which lazily creates the HTTP client, preferences and random source, fetches a ratio
 * from remote config and compares it with a number kept per device. Sampled devices get native and
 * OpenGL ES version data, read once and cached in gpuInfo. The lazily set fields are only touched
 * on that worker thread, and the callback runs there too.
 */
package com.quadavio.platform.hgvulkanapi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;

import java.util.Random;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class HGGetGPUVersion {
    private static final HGGetGPUVersion s_Instance;
    /**
     * One core thread, so queued requests run one after another, and a slow network call delays
     * any requests behind it.
     */
    private static final ScheduledThreadPoolExecutor mainRunThreadPool;
    private OkHttpClient okHttpClient;
    private SharedPreferences hgGraphicsSp;
    private Random randomUtil;
    private GPUInfo gpuInfo;

    private final String HG_GRAPHICS_SP = "quadavioGraphics";
    /**
     * -1 means not loaded yet; otherwise it is 0–9999, drawn once and saved to preferences, so a
     * device gets the same sampling decision on every launch.
     */
    private int randomNum = -1;
    private final String HG_GRAPHICS_SP_RANDOM_KEY = "randomNum";
    private final String REMOTE_CONFIG_URL = "https://game-config.studio.example/api/remote_config/101/prod/default/Android/ak_sdk_config";
    private final String REMOTE_CONFIG_INFO_KEY = "report_device_info";

    static {
        // If the native library cannot load, class initialization fails and every later use of
        // this class throws.
        mainRunThreadPool = new ScheduledThreadPoolExecutor(1);
        System.loadLibrary("hgvulkanapi");
        s_Instance = new HGGetGPUVersion();
    }

    public static HGGetGPUVersion getInstance() {
        return s_Instance;
    }

    private native String getVulkanVersion();

    /**
     * synchronized only covers queuing the task, since the work and the callback happen later on
     * the executor thread; a null callback makes the call do nothing, and a null context reports
     * code 1 at once on the caller's thread.
     */
    public synchronized void getGpuInfo(final Context context, final HGGetGPUVersionCallback hgGetGPUVersionCallback) {
        if(hgGetGPUVersionCallback != null){
            if (context == null){
                hgGetGPUVersionCallback.result(1, null);
            } else {
                mainRunThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (okHttpClient == null){
                            // Connecting times out after 10 seconds, but reads and writes may take
                            // 10 minutes, blocking the single worker all that time.
                            okHttpClient = new OkHttpClient().newBuilder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10,TimeUnit.MINUTES).readTimeout(10,TimeUnit.MINUTES).retryOnConnectionFailure(true).build();
                        }
                        if (hgGraphicsSp == null){
                            hgGraphicsSp = context.getSharedPreferences(HG_GRAPHICS_SP, Context.MODE_PRIVATE);
                        }
                        if (randomUtil == null){
                            randomUtil = new Random();
                        }
                        if (randomNum == -1){
                            randomNum = hgGraphicsSp.getInt(HG_GRAPHICS_SP_RANDOM_KEY, -1);
                            if (randomNum == -1) {
                                randomNum = randomUtil.nextInt(10000);
                                hgGraphicsSp.edit().putInt(HG_GRAPHICS_SP_RANDOM_KEY, randomNum).apply();
                            }
                        }

                        boolean getInfo = false;
                        try {
                            Request request = new Request.Builder().url(REMOTE_CONFIG_URL).get().build();
                            Call call = okHttpClient.newCall(request);
                            Response response = call.execute();
                            // A status other than 200 or 206, a network error, bad JSON or a
                            // missing report_device_info key all leave getInfo false, so these
                            // cases report code 2, not 1.
                            if ((response.code() == 200 || response.code() == 206) && response.body() != null){
                                String responseBody = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseBody);
                                int reportRatio = jsonObject.getInt(REMOTE_CONFIG_INFO_KEY);
                                // The ratio is out of 10000: with report_device_info = 500,
                                // numbers 0–499 qualify, which is 5% of devices; 0 samples none,
                                // and 10000 or more samples all.
                                if (randomNum < reportRatio) {
                                    getInfo = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (getInfo) {
                            // Once gpuInfo is built it is reused, so the native call runs again
                            // only while no gpuInfo exists, although the config is still fetched
                            // on every call.
                            if (gpuInfo == null) {
                                long instanceVersion = -1;
                                long gpuApiVersion = -1;
                                long driverVersion = -1;
                                int openGLVersion = -1;
                                final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                                final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
                                if (configurationInfo != null) {
                                    openGLVersion = configurationInfo.reqGlEsVersion;
                                }
                                try {
                                    String vulkanVersion = getVulkanVersion();
                                    // Fields are split on '|' as 0 instance, 1 API and 2 driver
                                    // version, with extra fields ignored and empty ones left at
                                    // -1; for "123||456" the API version stays -1.
                                    String[] versions = vulkanVersion.split("\\|");
                                    if (versions.length > 0) {
                                        for (int i = 0; i < versions.length; ++i) {
                                            switch (i) {
                                                case 0:
                                                    //instance版本
                                                    if (!TextUtils.isEmpty(versions[i])) {
                                                        instanceVersion = Long.parseLong(versions[i]);
                                                    }
                                                    break;
                                                case 1:
                                                    //gpu的api版本
                                                    if (!TextUtils.isEmpty(versions[i])) {
                                                        gpuApiVersion = Long.parseLong(versions[i]);
                                                    }
                                                    break;
                                                case 2:
                                                    //gpu驱动版本
                                                    if (!TextUtils.isEmpty(versions[i])) {
                                                        driverVersion = Long.parseLong(versions[i]);
                                                    }
                                                    break;
                                                default:
                                            }
                                        }
                                    }
                                    gpuInfo = new GPUInfo(instanceVersion, gpuApiVersion, driverVersion, openGLVersion);
                                } catch (Exception e) {
                                    // A non-numeric field lands here, leaving gpuInfo null, so
                                    // code 1 is reported and a later call tries again.
                                    e.printStackTrace();
                                    gpuInfo = null;
                                }
                            }
                            if (gpuInfo != null) {
                                hgGetGPUVersionCallback.result(0, gpuInfo);
                            } else {
                                hgGetGPUVersionCallback.result(1, null);
                            }
                        } else {
                            hgGetGPUVersionCallback.result(2, null);
                        }
                    }
                });
            }
        }
    }


    /**
     * Plain holder; each version stays -1 when it could not be read.
     */
    public static class GPUInfo{
        public long instanceVersion;
        public long gpuApiVersion;
        public long driverVersion;
        public int openGlVersion;
        public GPUInfo(long instanceVersion, long gpuApiVersion, long driverVersion, int openGlVersion){
            this.instanceVersion = instanceVersion;
            this.gpuApiVersion = gpuApiVersion;
            this.driverVersion = driverVersion;
            this.openGlVersion = openGlVersion;
        }
    }
}
