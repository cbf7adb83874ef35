package com.quadavio.platform.hgsdk.module.usercenter.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices the account logged in on, as the device list answered, and whether the account
 * checks new devices.
 */
public class UserDeviceListResult {

    private final boolean enableDeviceCheck;
    private final List<UserDeviceItem> devices = new ArrayList<>();

    public UserDeviceListResult(boolean enableDeviceCheck) {
        this.enableDeviceCheck = enableDeviceCheck;
    }

    public boolean isEnableDeviceCheck() {
        return enableDeviceCheck;
    }

    public List<UserDeviceItem> getDevices() {
        return devices;
    }

    public static class UserDeviceItem {
        public final int platform;
        public final String deviceToken;
        public final String deviceModel;
        // Seconds since the epoch.
        public final long lastLoginTs;

        public UserDeviceItem(int platform, String deviceToken, String deviceModel, long lastLoginTs) {
            this.platform = platform;
            this.deviceToken = deviceToken;
            this.deviceModel = deviceModel;
            this.lastLoginTs = lastLoginTs;
        }
    }
}
