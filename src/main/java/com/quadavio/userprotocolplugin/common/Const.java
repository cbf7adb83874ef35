/*
 * Holds the fixed web addresses of four agreement pages: service terms, privacy, children's
 * privacy and the third-party shared information list. They are exposed only through static
 * getters, so callers can read them but never change them.
 */
package com.quadavio.userprotocolplugin.common;

public class Const {
    private static final String UserAgreementUrl = "https://user.game-studio.example/protocol/plain/ak/service";
    private static final String PrivacyAgreementUrl = "https://user.game-studio.example/protocol/plain/ak/privacy";
    private static final String ChildAgreementUrl = "https://user.game-studio.example/protocol/plain/ak/children_privacy";
    private static final String ThirdInfoListUrl = "https://user.game-studio.example/protocol/plain/ak/thirdPartySharedInfo";

    /**
     * Each getter returns its constant as is, with no locale or environment applied.
     */
    public static String getUserAgreementUrl(){
        return UserAgreementUrl;
    }

    public static String getPrivacyAgreementUrl(){
        return PrivacyAgreementUrl;
    }

    public static String getChildAgreementUrl(){
        return ChildAgreementUrl;
    }

    public static String getThirdInfoListUrl(){
        return ThirdInfoListUrl;
    }
}
