/*
 * Loads the native HGEventlog library the first time the class is used, then fills the shared
 * device-info fields with graphics details. The OpenGL ES version comes from the system, and the
 * Vulkan values come from one pipe-separated string returned by a native call. setGpuInfo needs a
 * Context that can supply the activity service.
 */
package com.quadavio.eventlog.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.text.TextUtils;

import com.quadavio.eventlog.ParameterClass;

public class NativeLibLoader {
    private final static NativeLibLoader s_Instance;

    static {
        System.loadLibrary("HGEventlog");
        // The instance is created in the same static block, after loadLibrary. If the library
        // fails to load, class initialisation fails, so getInstance never hands out an object
        // whose native method has nothing behind it.
        s_Instance = new NativeLibLoader();
    }

    public static NativeLibLoader getInstance() {
        return s_Instance;
    }

    private native String getVulkanVersion();

    public void setGpuInfo(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        if (configurationInfo != null) {
            // reqGlEsVersion holds the major version in its upper 16 bits and the minor version in
            // its lower 16 bits, and it is stored here as a decimal string. For example, 0x30002
            // (version 3.2) is stored as "196610".
            ParameterClass.DeviceInfo.opengl_version = String.valueOf(configurationInfo.reqGlEsVersion);
        }
        try {
            String vulkanVersion = getVulkanVersion();
            // Fields are read by position: instance version, API version, loader version, GPU
            // vendor. Empty fields and anything after the fourth are skipped, so "a|b||d" leaves
            // the loader version as it was. A null native result fails at split and is caught
            // below.
            String[] versions = vulkanVersion.split("\\|");
            if (versions.length > 0) {
                for (int i = 0; i < versions.length; i++) {
                    switch (i) {
                        case 0:
                            if (!TextUtils.isEmpty(versions[i]))
                                ParameterClass.DeviceInfo.vulkan_instance_version = versions[i];
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(versions[i]))
                                ParameterClass.DeviceInfo.vulkan_api_version = versions[i];
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(versions[i]))
                                ParameterClass.DeviceInfo.vulkan_loader_version = versions[i];
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(versions[i]))
                                ParameterClass.DeviceInfo.gpu_vendor = versions[i];
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
