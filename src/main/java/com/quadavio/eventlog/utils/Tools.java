/*
 * Gathers device and app facts once into ParameterClass's static fields, and holds process-wide
 * settings: the target environment and the real-time sending flag. init reads build fields,
 * package info, screen size, SIM operator, locale, memory, storage, ABI and emulator markers. It
 * then reads GPU info through NativeLibLoader if enabled, and finally calls into Utils for
 * asynchronous data and device identifiers. UrlConfig reads getRemote every time it builds a URL,
 * so setRemote should run before any URLs are requested.
 */
package com.quadavio.eventlog.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quadavio.eventlog.InitConfig;
import com.quadavio.eventlog.ParameterClass;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class Tools {
    /**
     * Backend environments. UrlConfig switches on these values to choose a host.
     */
    public enum REMOTE {
        dev,
        staging,
        prod
    }

    private static final Tools s_instance = new Tools();
    /**
     * Set at the start of init, so any later call returns at once, even if the first call stopped
     * partway.
     */
    private boolean isInit = false;
    private JSONObject localUrlConfig;
    /**
     * Defaults to production and is read by UrlConfig on every URL lookup.
     */
    private REMOTE remote = REMOTE.prod;
    private boolean enableRealTimeSend = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private String getCurrentAbi() {
        // From API 21, the first entry of SUPPORTED_ABIS is the device's preferred ABI. Older
        // releases only offer the single CPU_ABI field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return Build.SUPPORTED_ABIS[0];
        else
            return Build.CPU_ABI;
    }

    public synchronized static Tools getInstance() {
        return s_instance;
    }

    public void init(Context context, String region, InitConfig initConfig) {
        if (isInit) return;
        isInit = true;

        try {
            String brand = Build.BRAND;
            // A string is kept only if it has 1 to 128 characters; otherwise the field is set to
            // null, so an empty brand becomes null rather than "". The same rule applies to model,
            // OS version, package name, version name and version code below.
            if (brand.length() > 0 && brand.length() <= 128)
                ParameterClass.DeviceInfo.brand = brand;
            else
                ParameterClass.DeviceInfo.brand = null;
        } catch (Exception e) {
            LogHelper.Log(1, "Get brand failed:" + e.toString());
            ParameterClass.DeviceInfo.brand = null;
        }

        try {
            String model = Build.MODEL;
            if (model.length() > 0 && model.length() <= 128)
                ParameterClass.DeviceInfo.model = model;
            else
                ParameterClass.DeviceInfo.model = null;
        } catch (Exception e) {
            LogHelper.Log(1, "Get brand failed:" + e.toString());
            ParameterClass.DeviceInfo.model = null;
        }

        try {
            String osVersion = android.os.Build.VERSION.RELEASE; // 获取系统版本
            if (osVersion.length() > 0 && osVersion.length() <= 128)
                ParameterClass.DeviceInfo.os_ver = osVersion;
            else
                ParameterClass.DeviceInfo.os_ver = null;
        } catch (Exception e) {
            LogHelper.Log(1, "Get OSVersion failed:" + e.toString());
            ParameterClass.DeviceInfo.os_ver = null;
        }

        try {
            String packageName = context.getPackageName();
            if (packageName != null && packageName.length() > 0 && packageName.length() <= 128)
                ParameterClass.AppInfo.app_bd = packageName;
            else
                ParameterClass.AppInfo.app_bd = null;
        } catch (Exception e) {
            LogHelper.Log(1, "Get PackageName failed:" + e.toString());
            ParameterClass.AppInfo.app_bd = null;
        }

        // SOC_MODEL exists only from API 31, so on older devices cpu is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                ParameterClass.DeviceInfo.cpu = Build.SOC_MODEL;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null) {
                String versionName = info.versionName;
                if (versionName != null && versionName.length() > 0 && versionName.length() <= 128)
                    ParameterClass.AppInfo.app_vn = versionName;
                else ParameterClass.AppInfo.app_vn = null;

                // versionCode is an int, so its decimal string has at most 11 characters (for
                // example "-2147483648") and always passes the length check.
                String versionCode = Integer.toString(info.versionCode);
                if (versionCode.length() > 0 && versionCode.length() <= 128)
                    ParameterClass.AppInfo.app_vc = versionCode;
                else ParameterClass.AppInfo.app_vc = null;
            } else {
                ParameterClass.AppInfo.app_vn = null;
                ParameterClass.AppInfo.app_vc = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.Log(1, "Get PackageInfo failed:" + e.toString());
            ParameterClass.AppInfo.app_vn = null;
            ParameterClass.AppInfo.app_vc = null;
        }

        ParameterClass.DeviceInfo.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        ParameterClass.DeviceInfo.screenWidth = context.getResources().getDisplayMetrics().widthPixels;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The carrier is written only when the SIM is ready; otherwise the field keeps its
            // previous value.
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                ParameterClass.DeviceInfo.carrier = telephonyManager.getSimOperator();
            }
        }

        Configuration configuration = context.getResources().getConfiguration();
        String language;
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // locale. Older releases have a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = configuration.getLocales().get(0).getLanguage();
        } else {
            language = configuration.locale.getLanguage();
        }
        ParameterClass.DeviceInfo.language = language;

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(info);
            // Dividing by 1024 twice converts bytes to MiB; for example, 4294967296 bytes becomes
            // 4096.
            ParameterClass.DeviceInfo.ram = info.totalMem / 1024 / 1024;
        }

        //磁盘空间
        ParameterClass.DeviceInfo.disk = getTotalSpace(Environment.getDataDirectory().getAbsolutePath()) / 1024 / 1024;

        //cpu_abi
        ParameterClass.DeviceInfo.cpu_abi = getCurrentAbi();

        //模拟器
        ParameterClass.DeviceInfo.simulator = getSimulator();

        //gpu
        GetConfigWithFile getConfigWithFile = new GetConfigWithFile(context);
        // An InitConfig passed in by the caller takes priority, and the asset config is read only
        // when it is null. Graphic info stays on when neither source gives a config.
        if (initConfig == null) initConfig = getConfigWithFile.getInitConfig();
        boolean enableGraphicInfo = initConfig != null ? initConfig.isEnableGraphicInfo() : true;
        if (enableGraphicInfo) {
            NativeLibLoader.getInstance().setGpuInfo(context);
        }

        Utils.init(context);

        //get some data timely
        Utils.getAsynchronousServiceData(context, UrlConfig.getInstance().getIPV6(region), initConfig, getConfigWithFile, region);
        Utils.getAndroidId(context);
        Utils.getOaid(context);
        Utils.getUuid(context);
        Utils.getGaid(context);
        Utils.refreshNetState();
        Utils.getDeviceId(context);
    }

    public boolean isEnableRealTimeSend() {
        return enableRealTimeSend;
    }

    public void setEnableRealTimeSend(boolean enableRealTimeSend) {
        this.enableRealTimeSend = enableRealTimeSend;
    }

    /**
     * Returns an emulator tag, or null. It first checks for a library file on the system
     * partition, and reads the system property only if that file is absent, so the first match
     * wins.
     */
    private String getSimulator() {
        //雷电模拟器：只判断该库文件是否存在
        File ldLibrary = new File("/system/lib/libldutils.so");
        String simulator = null;
        if (ldLibrary.exists()) {
            simulator = "ldplayer";
        }
        if (TextUtils.isEmpty(simulator)) {
            String mumuVersion = getSystemProperty("nemud.player_version");
            if (!TextUtils.isEmpty(mumuVersion)) {
                simulator = "MuMu";
            }
        }
        return simulator;
    }

    /**
     * SystemProperties is a hidden platform class, so it is reached through reflection. Any
     * failure returns "", the same as an unset key. The first invoke argument is ignored because
     * get is static.
     */
    private String getSystemProperty(String key) {
        String value = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(clazz, key, "");
        } catch (Exception ignored) {
        }
        return value;
    }

    public void setRemote(REMOTE remote) {
        this.remote = remote;
    }

    public REMOTE getRemote() {
        return remote;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private long getTotalSpace(String path) {
        // Returns the total size of the filesystem holding path, not its free space, as block
        // count times block size. For example, 1000000 blocks of 4096 bytes gives 4096000000. The
        // long getters are used from API 18, and the int getters before that.
        StatFs stat = new StatFs(path);
        long blockSize, totalBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalBlocks = stat.getBlockCountLong();
            blockSize = stat.getBlockSizeLong();
        } else {
            totalBlocks = stat.getBlockCount();
            blockSize = stat.getBlockSize();
        }
        return totalBlocks * blockSize;
    }
}
