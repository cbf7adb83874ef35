package com.quadavio.platform.hgsdk.contants;

import android.content.res.Configuration;

/**
 * Process-wide values of the platform SDK: the server addresses per environment, the screen the
 * SDK was started on, the one-click login pre-token and the login follow-ups' texts.
 */
public class SDKConst {

    // The game's orientation and screen width at init; dialogs close when the orientation flips.
    public static int mOrientation = Configuration.ORIENTATION_LANDSCAPE;
    public static int mWidth;

    // Masked phone number and carrier (CM, CT, CU) of the one-click login pre-token.
    public static String sPhone = "";
    public static String sOperator = "";

    // Ban end time and reason, and the account deletion request and commit times, as the server
    // sent them with the basic info; the login pages highlight them in the server's message.
    public static String sBanEndTs = "";
    public static String sBanReason = "";
    public static String sDeleteRequestTs = "";
    public static String sDeleteCommitTs = "";

    public static boolean isOneLoginViewShow = false;

    public static class PaidApp {
        // The answer of the last paid-app order query.
        public static boolean isPaidApp = false;
    }

    public enum DialogSizeType {
        SMALL, MIDDLE, LARGE
    }

    public enum DialogButtonType {
        // TIPS has the confirm button only, CONFIRM has confirm and cancel.
        TIPS, CONFIRM
    }

    public enum DialogCallBackType {
        YES, NO
    }

    /**
     * Server addresses. The hosts and scheme are those of the agreement SDK's UrlInfo; the paths
     * follow the host returned by getRemoteUrl.
     */
    public static class UrlInfo {

        private static final String devRemoteUrl = "https://account-api-dev.studio.example";

        private static final String stagingRemoteUrl = "https://account-api-staging.studio.example";

        private static final String stableRemoteUrl = "https://account-api-stable.studio.example";

        private static final String remoteUrl = "https://as.studio.example";

        public static final String DEV = "dev";

        public static final String STAGING = "staging";

        public static final String STABLE = "stable";

        public static final String PROD = "prod";

        private static final String initConfig = "/user/app/v1/config";
        private static final String sendPhoneCode = "/user/auth/v1/send_phone_code";
        private static final String tokenByPhoneCode = "/user/auth/v1/token_by_phone_code";
        private static final String tokenByPhonePassword = "/user/auth/v1/token_by_phone_password";
        private static final String tokenByOneLogin = "/user/auth/v1/token_by_one_login";
        private static final String basicInfo = "/user/info/v1/basic";
        private static final String checkMinor = "/user/info/v1/check_minor";
        private static final String oauth2Grant = "/user/oauth2/v1/grant";
        private static final String cancelDelete = "/user/info/v1/cancel_delete";
        private static final String cancelUnbind = "/user/info/v1/cancel_unbind";
        private static final String updateAgreement = "/user/info/v1/update_agreement";
        private static final String realNameVerify = "/user/info/v1/real_name";
        private static final String bindTestDevice = "/user/info/v1/bind_test_device";
        private static final String queryAppOrder = "/user/pay/v1/app_order";
        private static final String onlineReport = "/user/online/v1/report";
        private static final String wechatOrder = "/user/pay/v1/wechat_order";
        private static final String wechatOrderState = "/user/pay/v1/wechat_order_state";
        private static final String genScanLogin = "/user/scan/v1/gen_scan_login";
        private static final String scanStatus = "/user/scan/v1/scan_status";
        private static final String scanLogin = "/user/scan/v1/scan_login";
        private static final String updateScanStatus = "/user/scan/v1/update_scan_status";
        private static final String tokenByScanCode = "/user/scan/v1/token_by_scan_code";

        private static String environment = PROD;

        /**
         * Null is ignored; an unknown name is kept and gets the prod host.
         */
        public static void setEnvironment(String environment) {
            if (environment != null) {
                UrlInfo.environment = environment;
            }
        }

        public static String getEnvironment() {
            return environment;
        }

        public static String getRemoteUrl() {
            switch (environment) {
                case DEV:
                    return devRemoteUrl;
                case STAGING:
                    return stagingRemoteUrl;
                case STABLE:
                    return stableRemoteUrl;
                case PROD:
                default:
                    return remoteUrl;
            }
        }

        public static String getInitConfigUrl() {
            return getRemoteUrl() + initConfig;
        }

        public static String getSendPhoneCodeUrl() {
            return getRemoteUrl() + sendPhoneCode;
        }

        public static String getTokenByPhoneCodeUrl() {
            return getRemoteUrl() + tokenByPhoneCode;
        }

        public static String getTokenByPhonePasswordUrl() {
            return getRemoteUrl() + tokenByPhonePassword;
        }

        public static String getTokenByOneLoginUrl() {
            return getRemoteUrl() + tokenByOneLogin;
        }

        public static String getBasicInfoUrl() {
            return getRemoteUrl() + basicInfo;
        }

        public static String getCheckMinorUrl() {
            return getRemoteUrl() + checkMinor;
        }

        public static String getOauth2GrantUrl() {
            return getRemoteUrl() + oauth2Grant;
        }

        public static String getCancelDeleteUrl() {
            return getRemoteUrl() + cancelDelete;
        }

        public static String getCancelUnbindUrl() {
            return getRemoteUrl() + cancelUnbind;
        }

        public static String getUpdateAgreementUrl() {
            return getRemoteUrl() + updateAgreement;
        }

        public static String getRealNameVerifyUrl() {
            return getRemoteUrl() + realNameVerify;
        }

        public static String getBindTestDeviceUrl() {
            return getRemoteUrl() + bindTestDevice;
        }

        public static String getQueryAppOrderUrl() {
            return getRemoteUrl() + queryAppOrder;
        }

        public static String getOnlineReportUrl() {
            return getRemoteUrl() + onlineReport;
        }

        public static String getWechatOrderUrl() {
            return getRemoteUrl() + wechatOrder;
        }

        public static String getWechatOrderStateUrl() {
            return getRemoteUrl() + wechatOrderState;
        }

        public static String getGenScanLoginUrl() {
            return getRemoteUrl() + genScanLogin;
        }

        public static String getScanStatusUrl() {
            return getRemoteUrl() + scanStatus;
        }

        public static String getScanLoginUrl() {
            return getRemoteUrl() + scanLogin;
        }

        public static String getUpdateScanStatusUrl() {
            return getRemoteUrl() + updateScanStatus;
        }

        public static String getTokenByScanCodeUrl() {
            return getRemoteUrl() + tokenByScanCode;
        }
    }
}
