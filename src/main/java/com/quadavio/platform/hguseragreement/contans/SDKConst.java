/*
 * Static values shared across the process: colour constants parsed once when Colors loads, three
 * log level codes, and in UrlInfo an environment name that picks between fixed page and remote API
 * base URLs. setEnvironment changes which URLs getPlainUrl and getRemoteUrl return from then on.
 * Each of the four agreement page URLs can be replaced through its setter. All of this is static,
 * so a change made by one caller is what every later caller reads.
 */
package com.quadavio.platform.hguseragreement.contans;

import android.graphics.Color;

public class SDKConst {
    //系统字体颜色
    public static class Colors {
        //白色
        public static final int WHITE = Color.parseColor("#FFFFFF");
        //纯黑
        public static final int BLACK = Color.parseColor("#000000");
        //黑色
        public static final int BLACK_GRAY = Color.parseColor("#333333");
        //亮黑色
        public static final int BLACK_LITE = Color.parseColor("#4D4D4D");
        //暗黑色
        public static final int BLACK_DARK = Color.parseColor("#111111");
        //灰色
        public static final int GRAY = Color.parseColor("#9B9B9B");
        //正误提示、星号
        public static final int RED = Color.parseColor("#F96F68");
        //输入框背景
        public static final int WHITE_GRAY = Color.parseColor("#EEEEEE");
        //设备卡片未选中激活文字颜色
        public static final int BLUE = Color.parseColor("#0098DC");
    }

    public static class LogConst {
        public static final int D_LOG = 0x00;
        public static final int W_LOG = 0x01;
        public static final int E_LOG = 0x02;
    }

    /**
     * Page URLs are full addresses, while remote URLs are scheme and host only, with no trailing
     * slash, which fits the two path constants below that begin with "/".
     */
    public static class UrlInfo {

        private static final String devPlainUrl = "https://protocol-static-dev.studio.example/protocol/plain/ak/index";

        private static final String stagingPlainUrl =  "https://protocol-static-staging.studio.example/protocol/plain/ak/index";

        private static final String stablePlainUrl =  "https://protocol-static-stable.studio.example/protocol/plain/ak/index";

        private static final String prodPlainUrl =  "https://user.studio.example/protocol/plain/ak/index";


        private static final String devRemoteUrl = "https://account-api-dev.studio.example";

        private static final String stagingRemoteUrl = "https://account-api-staging.studio.example";

        private static final String stableRemoteUrl = "https://account-api-stable.studio.example";

        private static final String remoteUrl = "https://as.studio.example";


        //远程获取地址
        public static final String agreementVersionPath = "/u8/user/auth/v1/agreement_version";
        //更新用户同意版本
        public static final String updateAgreementPath = "/u8/user/auth/v1/update_agreement";


        //环境名
        public static final String DEV = "dev";

        public static final String STAGING = "staging";

        public static final String STABLE = "stable";

        public static final String PROD = "prod";

        /**
         * Starts as PROD and changes only through setEnvironment; that setter ignores null, so the
         * string switches below never switch on null and throw.
         */
        private static String environment = PROD;


        /**
         * 当前环境
         */
        public static String getEnvironment() {
            return environment;
        }
        /**
         * 当前环境跳转网页的地址
         */
        public static String getPlainUrl() {
            String plainUrl;
            // Matching is exact and case-sensitive, so "qa" or "DEV" falls to default and yields
            // the production page, while getEnvironment still returns the unrecognised name.
            switch (environment) {
                case DEV:
                    plainUrl = devPlainUrl;
                    break;
                case STAGING:
                    plainUrl =  stagingPlainUrl;
                    break;
                case STABLE:
                    plainUrl =  stablePlainUrl;
                    break;
                case PROD:
                default:
                    plainUrl = prodPlainUrl;
                    break;
            }
            return plainUrl;
        }
        /**
         * 当前环境远程获取地址输入域名即可
         */
        public static String getRemoteUrl() {
            String url;
            // Same mapping as getPlainUrl, so the page and API hosts come from the same
            // environment; an unknown name again gives the production host.
            switch (environment) {
                case DEV:
                    url= devRemoteUrl;
                    break;
                case STAGING:
                    url= stagingRemoteUrl;
                    break;
                case STABLE:
                    url= stableRemoteUrl;
                    break;
                case PROD:
                default:
                    url= remoteUrl;
                    break;
            }
            return url;
        }

        /**
         * 传入参数方式设置当前环境
         * @param environment 环境参数
         */
        public static void setEnvironment(String environment) {
            // Null keeps the current environment, but any non-null string is stored without
            // checking.
            if (environment != null){
                UrlInfo.environment = environment;
            }
        }

        //默认协议地址
        private static String serviceUrl = "https://ak.studio.example/protocol/service";

        private static String childrenPrivacyUrl = "https://ak.studio.example/protocol/children_privacy";

        private static String privacyUrl = "https://ak.studio.example/protocol/privacy";

        private static String updateOverviewUrl = "https://ak.studio.example/protocol/index";

        /**
         * 设置服务协议地址
         */
        public static void setServiceUrl(String serviceUrl) {
            // These four setters, unlike setEnvironment, store null as given, and the matching
            // getter then returns null.
            UrlInfo.serviceUrl = serviceUrl;
        }

        public static String getServiceUrl() {
            return serviceUrl;
        }

        /**
         * 设置儿童隐私协议地址
         */
        public static void setChildrenPrivacyUrl(String childrenPrivacyUrl) {
            UrlInfo.childrenPrivacyUrl = childrenPrivacyUrl;
        }

        public static String getChildrenPrivacyUrl() {
            return childrenPrivacyUrl;
        }

        /**
         * 设置隐私协议地址
         */
        public static void setPrivacyUrl(String privacyUrl) {
            UrlInfo.privacyUrl = privacyUrl;
        }

        public static String getPrivacyUrl() {
            return privacyUrl;
        }

        /**
         * 更新概述地址
         */
        public static void setUpdateOverview(String url) {
            // Replaces the default overview page for the rest of the process; nothing here
            // restores the default.
            updateOverviewUrl = url;
        }
        public static String getUpdateOverview() {
            return updateOverviewUrl;
        }
    }
}
