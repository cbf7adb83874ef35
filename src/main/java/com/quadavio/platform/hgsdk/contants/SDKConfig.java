/*
 * A single mutable holder of SDK settings that is read and written through plain getters and
 * setters, with no checks or synchronization. String fields start as "" and boolean fields start
 * as false, so callers see these defaults until something sets them. Values set from the config
 * file and values set from the server live side by side in one object, so a caller can tell
 * whether the server part has arrived only by reading configLoaded.
 */
package com.quadavio.platform.hgsdk.contants;

/**
 * The SDK's settings: from assets/hgsdk_config.json (InitManager.parseJson) and from the account
 * server's init config (InitManager.requestConfig).
 */
public class SDKConfig {

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final SDKConfig sInstance = new SDKConfig();

    public static SDKConfig getInstance() {
        return sInstance;
    }

    /**
     * Public and mutable, so code can assign it directly as well as read it through getAppCode.
     */
    public String appCode = "";

    // hgsdk_config.json
    private String oneLoginAppId = "";
    /**
     * Stays false until a setter runs, so a missing config entry turns auto-login off.
     */
    private boolean enableAutoLogin;
    private boolean enablePaidApp;
    private String appName = "";
    private String appAmount = "";

    // the server's init config
    private boolean configLoaded;
    /**
     * Stays "" until the server config sets it; callers should treat "" as not yet known.
     */
    private String customerServiceUrl = "";
    private String userAgreementUrl = "";
    private String userPrivacyUrl = "";
    private String childPrivacyUrl = "";
    /**
     * Defaults to 60 until the server config replaces it; the setter accepts any int, including
     * zero or a negative value.
     */
    private int reportInterval = 60;

    public String getAppCode() {
        return appCode;
    }

    public String getOneLoginAppId() {
        return oneLoginAppId;
    }

    public void setOneLoginAppId(String oneLoginAppId) {
        this.oneLoginAppId = oneLoginAppId;
    }

    public boolean getEnableAutoLogin() {
        return enableAutoLogin;
    }

    public void setEnableAutoLogin(boolean enableAutoLogin) {
        this.enableAutoLogin = enableAutoLogin;
    }

    public boolean isEnablePaidApp() {
        return enablePaidApp;
    }

    public void setEnablePaidApp(boolean enablePaidApp) {
        this.enablePaidApp = enablePaidApp;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppAmount() {
        return appAmount;
    }

    public void setAppAmount(String appAmount) {
        this.appAmount = appAmount;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public void setConfigLoaded(boolean configLoaded) {
        this.configLoaded = configLoaded;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public void setCustomerServiceUrl(String customerServiceUrl) {
        this.customerServiceUrl = customerServiceUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }

    public void setUserAgreementUrl(String userAgreementUrl) {
        this.userAgreementUrl = userAgreementUrl;
    }

    public String getUserPrivacyUrl() {
        return userPrivacyUrl;
    }

    public void setUserPrivacyUrl(String userPrivacyUrl) {
        this.userPrivacyUrl = userPrivacyUrl;
    }

    public String getChildPrivacyUrl() {
        return childPrivacyUrl;
    }

    public void setChildPrivacyUrl(String childPrivacyUrl) {
        this.childPrivacyUrl = childPrivacyUrl;
    }

    public int getReportInterval() {
        return reportInterval;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }
}
