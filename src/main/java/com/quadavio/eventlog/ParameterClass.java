package com.quadavio.eventlog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * The device and app details that Tools, NativeLibLoader and Utils gather once per process and
 * that every uploaded batch carries. A field still null is left out of the batch.
 */
public class ParameterClass {

    public static class DeviceInfo {
        public static String brand;
        public static String model;
        public static String os_ver;
        public static String cpu;
        public static String cpu_abi;
        public static int screenHeight;
        public static int screenWidth;
        public static String carrier;
        public static String language;
        public static long ram;
        public static long disk;
        public static String simulator;
        public static String opengl_version;
        public static String vulkan_instance_version;
        public static String vulkan_api_version;
        public static String vulkan_loader_version;
        public static String gpu_vendor;
        public static String android_id;
        public static String oaid;
        public static String uuid;
        public static String gaid;
        public static String device_id;
        public static String network;
        public static String ipv6;
        public static String risk_labels;
    }

    public static class AppInfo {
        public static String app_bd;
        public static String app_vn;
        public static String app_vc;
    }

    /** The static fields of DeviceInfo or AppInfo as a JSON object, by field name. */
    static JSONObject toJson(Class<?> info) {
        JSONObject json = new JSONObject();
        for (Field field : info.getFields()) {
            try {
                json.putOpt(field.getName(), field.get(null));
            } catch (IllegalAccessException | JSONException e) {
                // public static fields are always readable and hold plain values
            }
        }
        return json;
    }
}
