/*
 * Shared string keys and numeric limits. These cover the config-file keys read by
 * GetConfigWithFile, asset and library names, keys for stored values, network-type labels,
 * environment names and batching sizes.
 */
package com.quadavio.eventlog.utils;

public class SDKContact {
    public static final String LOCAL_CACHE_TIME = "local_cache_time";
    public static final String CACHE_TIME_IN_HOUR = "cache_time_in_hour";
    public static final String INIT_CONFIG = "init_config";
    public static final String ENABLE_GRAPHIC_INFO = "enable_graphic_info";
    public static final String ENABLE_RISK_CONTROL = "enable_risk_control";
    public static final String PARAMS_CONFIG = "params_config";
    /**
     * Name of the asset that GetConfigWithFile opens. INIT_CONFIG and PARAMS_CONFIG are looked up
     * at its top level, and the two enable flags are looked up inside the init section.
     */
    public static final String EVENT_LOG_CONFIG = "HGEventLogConfig.json";
    public static final String OAID_PEM = "eventLog.cert.pem";
    public static final String OAID_LIB_NAME = "msaoaidsec";

    public static final String SM_ORGANIZATION = "sm_organization";
    public static final String SM_APP_ID = "sm_app_id";
    public static final String SM_PUBLIC_KEY = "sm_public_key";
    public static final String PC_EMULATOR = "pc_emulator";

    public static final String RISK_CONTROL_LAST_TS = "risk_control_last_ts";
    public static final String RISK_INFO_CACHE = "risk_info_cache";
    public static final String UNIQUE_DEVICE_ID = "unique_device_id";

    public static final String RISK_CONTROL_INFO = "risk_control_info";
    public static final String CORE_RISK_CONTROL_INFO = "core_risk_control_info";
    public static final String DEVICE_TYPE = "device_type";

    public static final String MOBILE_DATA = "Mobile data";
    public static final String WIFI = "Wi-Fi";
    public static final String NO_NETWORK = "";

    /**
     * These strings match the constant names of Tools.REMOTE, so REMOTE.valueOf on any of them
     * returns the matching environment.
     */
    public static final String REMOTE_DEV = "dev";
    public static final String REMOTE_STAGING = "staging";
    public static final String REMOTE_PROD = "prod";

    /**
     * 128 * 1024 is 131072, which is 128 KiB if the value is counted in bytes.
     */
    public static final int MAX_SIZE = 128 * 1024;
    public static final int MAX_BATCH_SIZE = 100;
    public static final int BATCH_SIZE = 50;
    /**
     * 10 * 1000 is 10000, which is ten seconds if the value is read as milliseconds.
     */
    public static final int BATCH_INTERVAL = 10 * 1000;
    public static final int MAX_EVENT_SIZE = 1000;

}
