/*
 * Builds the upload, IPv6 and risk-label endpoint addresses from a region code and the environment
 * set in Tools. Each public getter maps "cn" or "sg" to one of the private host classes,
 * getUrlWithRemote picks that class's host for Tools' current REMOTE, and the getter then appends
 * its fixed path. An empty or unknown region gives null. Because the environment is read on every
 * call, a change through Tools.setRemote affects the next URL built.
 */
package com.quadavio.eventlog.utils;

import android.text.TextUtils;

/**
 * 不同环境的资料上报 地址配置
 */
public class UrlConfig {
    private final static UrlConfig s_Instance = new UrlConfig();
    /**
     * The switches below match region codes exactly and are case-sensitive, so "CN" gives null.
     */
    private final String CN = "cn";
    private final String SG = "sg";
    //uri
    private final String BATCH_EVENT = "/batch_event";
    private final String IPV6 = "/ipv6";
    private final String RISK_LABELS = "/risk/risk_labels";

    /**
     * The constructor is public, so more instances can exist besides getInstance. All of them give
     * the same results, because their state is constant and the environment comes from Tools.
     */
    public UrlConfig() {
    }

    public static UrlConfig getInstance() {
        return s_Instance;
    }

    /**
     * Each subclass gives one host per environment for one region and one service. They are inner
     * classes, so they are created through a UrlConfig instance.
     */
    private abstract class BaseUrl {
        abstract String getProd();

        abstract String getDev();

        abstract String getStaging();
    }

    private class CnUrl extends BaseUrl {

        @Override
        String getProd() {
            return "https://event-log-api-data-lake-prod-cn.cn-studio.example";
        }

        @Override
        String getDev() {
            return "https://event-log-api-data-lake-dev-cn.cn-studio-test.example";
        }

        @Override
        String getStaging() {
            return "https://event-log-api-data-lake-staging-cn.cn-studio-test.example";
        }
    }

    private class SgUrl extends BaseUrl {

        @Override
        String getProd() {
            return "https://event-log-api-data-platform-data-lake-prod.global-studio.example";
        }

        @Override
        String getDev() {
            return "https://event-log-api-data-platform-data-lake-dev.global-studio-test.example";
        }

        @Override
        String getStaging() {
            return "https://event-log-api-data-platform-data-lake-staging.global-studio-test.example";
        }
    }

    private class CnIpv6 extends BaseUrl {

        @Override
        String getProd() {
            return "https://event-log-api-ipv6.cn-studio.example";
        }

        @Override
        String getDev() {
            return "https://event-log-api-data-lake-dev-cn.cn-studio-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-ipv6-staging.cn-studio.example";
        }
    }

    private class SgIpv6 extends BaseUrl {

        @Override
        String getProd() {
            return "https://event-log-api-ipv6.global-studio.example";
        }

        @Override
        String getDev() {
            return "https://event-log-api-data-platform-data-lake-dev.global-studio-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-ipv6-staging.global-studio.example";
        }
    }

    /**
     * For the risk service, dev and staging share one host; the sg variant below does the same.
     */
    private class CnFdid extends BaseUrl {

        @Override
        String getProd() {
            return "https://eventlog-service.cn-studio.example";
        }

        @Override
        String getDev() {
            return "https://eventlog-service-staging.cn-studio-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-service-staging.cn-studio-test.example";
        }
    }

    private class SgFdid extends BaseUrl {

        @Override
        String getProd() {
            return "https://eventlog-service.global-studio.example";
        }

        @Override
        String getDev() {
            return "https://eventlog-service-staging.global-studio-test.example";
        }

        @Override
        String getStaging() {
            return "https://eventlog-service-staging.global-studio-test.example";
        }
    }

    /**
     * Returns null for a null baseUrl, which is what each getter passes when the region matched
     * neither case.
     */
    private String getUrlWithRemote(BaseUrl baseUrl) {
        if (baseUrl == null) return null;
        String url = null;
        switch (Tools.getInstance().getRemote()) {
            case prod:
                url = baseUrl.getProd();
                break;
            case dev:
                url = baseUrl.getDev();
                break;
            case staging:
                url = baseUrl.getStaging();
                break;
        }
        return url;
    }

    /**
     * 得到不同环境的上报地址
     *
     * @param region 不同的地区标志
     * @return 不同环境的上报地址
     */
    public String getBatchEvent(String region) {
        // For example, region "sg" with remote staging gives SgUrl's staging host followed by
        // "/batch_event", while region "us" leaves baseUrl null and returns null.
        if (TextUtils.isEmpty(region)) return null;
        String uri = null;
        BaseUrl baseUrl = null;
        switch (region) {
            case CN:
                baseUrl = new CnUrl();
                break;
            case SG:
                baseUrl = new SgUrl();
                break;
        }
        String url = getUrlWithRemote(baseUrl);
        if (!TextUtils.isEmpty(url)) uri = url + BATCH_EVENT;

        return uri;
    }

    /**
     * 得到 IPV6 地址
     */
    public String getIPV6(String region) {
        // This is the endpoint that Tools.init passes to Utils for its asynchronous fetch, so it
        // depends on the environment set before init runs.
        if (TextUtils.isEmpty(region)) return null;
        String uri = null;
        BaseUrl baseUrl = null;
        switch (region) {
            case CN:
                baseUrl = new CnIpv6();
                break;
            case SG:
                baseUrl = new SgIpv6();
                break;
        }
        String url = getUrlWithRemote(baseUrl);
        if (!TextUtils.isEmpty(url)) uri = url + IPV6;
        return uri;
    }

    /**
     * 得到 Risk Control 地址
     */
    public String getRisk(String region) {
        // Uses the same lookup as the other getters, with the risk-service hosts and the
        // "/risk/risk_labels" path.
        if (TextUtils.isEmpty(region)) return null;
        String uri = null;
        BaseUrl baseUrl = null;
        switch (region) {
            case CN:
                baseUrl = new CnFdid();
                break;
            case SG:
                baseUrl = new SgFdid();
                break;
        }

        String url = getUrlWithRemote(baseUrl);
        if (!TextUtils.isEmpty(url)) uri = url + RISK_LABELS;

        return uri;
    }
}
