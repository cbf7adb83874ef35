/*
 * Lazily created singleton that derives a device id and uses it to gate play. getDeviceId joins
 * ANDROID_ID with Build manufacturer, model, brand and device. initMd5DeviceId caches that raw id
 * and its MD5 hex, which the ...ForCache getters return ("" before that call). saveDeviceInfo
 * stores the current id and a validity period as JSON in preferences under hg_device. canPlay
 * reads that JSON back and compares it with a freshly computed id.
 */
package com.quadavio.platform.hgsdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.login.bean.DeviceInfo;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.utils.security.MD5Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicesUtils {
    private static final String TAG = "DevicesUtils";
    /**
     * Stays "" until initMd5DeviceId runs.
     */
    private String mMd5DeviceId = "";// md5后的设备号
    private String mDeviceId = "";// 设备号

    private DevicesUtils() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static class Holder {
        private static final DevicesUtils INSTANCE = new DevicesUtils();
    }

    public static DevicesUtils getInstance() {
        return DevicesUtils.Holder.INSTANCE;

    }

    private static void error(String msg, Throwable e) {
        ULog.e(TAG, msg, e);
    }

    private static void log(String msg) {
        ULog.i(TAG, msg);
    }

    // 3: allowed to play on this device, 2: not allowed
    public int canPlay(final Context context) {
        // Returns 3 only when a cached record exists, both ids are non-empty and equal, and
        // validity×1000 ≥ now in ms. validity is treated as seconds since the epoch. For example,
        // 1,700,000,000 becomes 1,700,000,000,000 ms, and any current time at or below that gives
        // 3. Every other case gives 2, including a missing or unparseable cache.
        String deviceId = getDeviceId(context);
        DeviceInfo deviceInfo = getDeviceInfo(context);
        if (deviceInfo != null) {
            if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceInfo.getDeviceId())) {
                if (deviceInfo.getDeviceId().equals(deviceId)) {
                    long currentTimeMillis = System.currentTimeMillis();
                    return deviceInfo.getValidityPeriod() * 1000L >= currentTimeMillis ?
                            3 : 2;
                } else {
                    return 2;
                }
            } else {
                return 2;
            }
        }
        return 2;
    }

    private String getAndroidId(Context context) {
        if (context == null) {
            return "";
        }
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // May return null. getDeviceId's isEmpty check skips a null the same as "".
            String androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
            return androidId;
        } catch (Throwable e) {
            DevicesUtils.error("getAndroidId", e);
            return "";
        }
    }

    public String getDeviceId(Context context) {

        // Parts are concatenated without separators in a fixed order, and empty parts are skipped.
        // Changing any part, such as ANDROID_ID, changes the id and so makes canPlay return 2.
        StringBuilder deviceString = new StringBuilder();


        String androidId = getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            deviceString.append(androidId);
        }

        String deviceManufacturer = getBuildManufacturer();
        if (!TextUtils.isEmpty(deviceManufacturer)) {
            deviceString.append(deviceManufacturer);
        }
        String deviceModel = getBuildModel();
        if (!TextUtils.isEmpty(deviceModel)) {
            deviceString.append(deviceModel);
        }
        String deviceBrand = getBuildBrand();
        if (!TextUtils.isEmpty(deviceBrand)) {
            deviceString.append(deviceBrand);
        }

        String deviceName = getBuildDevice();
        if (!TextUtils.isEmpty(deviceName)) {
            deviceString.append(deviceName);
        }

        return deviceString.toString();
    }
    public String getDeviceIdForCache() {
        return mDeviceId;
    }

    public DeviceInfo getDeviceInfo(Context context) {
        // Expects keys device_id and validity_period. A missing key or wrong type throws
        // JSONException, which is logged, and null is returned.
        String strDevice = Utils.PreferencesTools.getString(context, DEVICE_CACHE);
        if (!TextUtils.isEmpty(strDevice)) {
            try {
                JSONObject jsonObject = new JSONObject(strDevice);
                DeviceInfo deviceInfo = new DeviceInfo();
                String deviceId = jsonObject.getString("device_id");
                long validityPeriod = jsonObject.getLong("validity_period");

                deviceInfo.setDeviceId(deviceId);
                deviceInfo.setValidityPeriod(validityPeriod);

                return deviceInfo;
            } catch (JSONException e) {
                DevicesUtils.error("getDeviceInfo", e);
            }
        }
        return null;
    }

    public String getMd5DeviceIdForCache() {
        return mMd5DeviceId;
    }

    private String getBuildBrand() {
        return Build.BRAND;
    }

    private String getBuildDevice() {
        return Build.DEVICE;
    }

    private String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }

    private String getBuildModel() {
        return Build.MODEL;
    }

    public void initMd5DeviceId(Context context) {
        mDeviceId = getDeviceId(context);
        DevicesUtils.log("initMd5DeviceId mDeviceId:" + mDeviceId);
        // Hashes the raw id just computed. Both values are logged at info level.
        mMd5DeviceId = MD5Util.md5ToHex(mDeviceId);
        DevicesUtils.log("initMd5DeviceId mMd5DeviceId:" + mMd5DeviceId);
    }

    public void saveDeviceInfo(Context context, long validityPeriod) {
        // Writes only for non-minor users. For minors the previous record, if any, stays and
        // canPlay keeps using it. remove then addString replaces the old entry.
        if (!UserConfig.getInstance().getUserInfo().isMinor) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceId(getDeviceId(context));
            deviceInfo.setValidityPeriod(validityPeriod);
            Utils.PreferencesTools.remove(context, DEVICE_CACHE);
            Utils.PreferencesTools.addString(context, DEVICE_CACHE, deviceInfo.toJsonObject().toString());
        }
    }

    private static final String DEVICE_CACHE = "hg_device";
}
