/*
 * Looks up the host app's resource ids by name at runtime with Resources.getIdentifier, one nested
 * holder per resource type. initIfNot must run before any other use. It stores the Resources and
 * the package name and then builds each holder, whose field initializers do the lookups using
 * those two statics. Until then the holder references are null and getString returns null.
 * Resources.getIdentifier returns 0 for a name that has no resource of that type.
 */
package com.quadavio.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

public final class Res {
    /**
     * Set once and never cleared, so a later initIfNot with a different Context does nothing.
     */
    private static boolean m_isInited = false;
    private static Resources m_res;
    private static String m_pkgName;

    /**
     * These stay null until initIfNot runs with a non-null Context, so reading a field through
     * them earlier throws NullPointerException.
     */
    public static Layout layout;
    public static ID id;
    public static StringVal string;
    public static Anim anim;
    public static Draw draw;

    /**
     * Like the other holders, this is built only by initIfNot. Its field initializers read m_res,
     * which is null before then, so creating one earlier throws NullPointerException.
     */
    public static class Layout {
        private static final String TYPE = "layout";

        /**
         * Each lookup is done once, when the holder is built. A name that does not exist gives 0
         * here, and no error shows until the id is used.
         */
        public int BRIDGE_LAYOUT = m_res.getIdentifier("hg_bridge_layout", TYPE, m_pkgName);
        public int NETWORK_LOADING = m_res.getIdentifier("hg_network_loading", TYPE, m_pkgName);
        public int PANEL_PREPAY = m_res.getIdentifier("hg_panel_prepay", TYPE, m_pkgName);
        public int PAGEPAY_LAYOUT = m_res.getIdentifier("hg_pagepay_view", TYPE, m_pkgName);
        public int PAYRESULT = m_res.getIdentifier("hg_payresult", TYPE, m_pkgName);
    }

    public static class ID {
        private static final String TYPE = "id";

        public int BTN_PAYMENT_SELECT = m_res.getIdentifier("hg_btn_select", TYPE, m_pkgName);
        public int BTN_PAYMENT_CANCEL = m_res.getIdentifier("hg_btn_cancel", TYPE, m_pkgName);
        public int BTN_PAYMENT_GROUP = m_res.getIdentifier("hg_pay_btn_group", TYPE, m_pkgName);

        public int BTN_WECHAT = m_res.getIdentifier("hg_btn_wechat", TYPE, m_pkgName);
        public int BTN_ALIPAY = m_res.getIdentifier("hg_btn_alipay", TYPE, m_pkgName);
        public int BTN_HUABEI = m_res.getIdentifier("hg_btn_huabei", TYPE, m_pkgName);
        public int IV_ICON_WECHAT = m_res.getIdentifier("hg_icon_wechat", TYPE, m_pkgName);
        public int IV_ICON_ALIPAY = m_res.getIdentifier("hg_icon_alipay", TYPE, m_pkgName);
        public int IV_ICON_HUABEI = m_res.getIdentifier("hg_icon_huabei", TYPE, m_pkgName);
        public int TV_WECHAT = m_res.getIdentifier("hg_tv_wechat", TYPE, m_pkgName);
        public int TV_ALIPAY = m_res.getIdentifier("hg_tv_alipay", TYPE, m_pkgName);
        public int TV_HUABEI = m_res.getIdentifier("hg_tv_huabei", TYPE, m_pkgName);
        public int FLAG_WECHAT = m_res.getIdentifier("hg_pay_flag_wechat", TYPE, m_pkgName);
        public int FLAG_ALIPAY = m_res.getIdentifier("hg_pay_flag_alipay", TYPE, m_pkgName);
        public int FLAG_HUABEI = m_res.getIdentifier("hg_pay_flag_huabei", TYPE, m_pkgName);

        public int VIEW_PAGEPAY = m_res.getIdentifier("hg_pagepay_web", TYPE, m_pkgName);
        public int TITLE_PAGEPAY = m_res.getIdentifier("hg_pagepay_title", TYPE, m_pkgName);
        public int BTN_PAYPAGE_RETURN = m_res.getIdentifier("hg_pagepay_btn_return", TYPE, m_pkgName);
        public int BTN_PAYPAGE_CLOSE = m_res.getIdentifier("hg_pagepay_btn_close", TYPE, m_pkgName);

        public int LL_PAYMENT_RETRY = m_res.getIdentifier("hg_ll_payment_retry", TYPE, m_pkgName);
        public int LL_PAYMENT_CANCEL = m_res.getIdentifier("hg_ll_payment_cancel", TYPE, m_pkgName);
        public int BTN_PAYMENT_RETRY_SELECT = m_res.getIdentifier("hg_btn_payment_retry_select", TYPE, m_pkgName);
        public int BTN_PAYMENT_RETRY_CANCEL = m_res.getIdentifier("hg_btn_payment_retry_cancel", TYPE, m_pkgName);
    }

    /**
     * These ids are meant to be passed to getString below.
     */
    public static class StringVal {
        private static final String TYPE = "string";

        public int HG_PAY_USER_CANCELED = m_res.getIdentifier("hg_pay_user_canceled", TYPE, m_pkgName);
        public int HG_NETWORK_TIMEOUT = m_res.getIdentifier("hg_network_timeout", TYPE, m_pkgName);
        public int HG_NETWORK_ERROR = m_res.getIdentifier("hg_network_error", TYPE, m_pkgName);
        public int HG_WECHAT_NOT_INSTALLED = m_res.getIdentifier("hg_wechat_not_installed", TYPE, m_pkgName);
        public int HG_WECHAT_NOT_SUPPORTED = m_res.getIdentifier("hg_wechat_not_supported", TYPE, m_pkgName);
        public int HG_WECHAT_PAY_FAILED_WITH_ERROR = m_res.getIdentifier("hg_wechat_pay_failed_with_error", TYPE, m_pkgName);
        public int HG_WECHAT_PAY_CREATE_ORDER_RESPONSE_ERROR = m_res.getIdentifier("hg_wechat_pay_create_order_response_error", TYPE, m_pkgName);
        public int HG_ALIPAY_PAY_CREATE_ORDER_RESPONSE_ERROR = m_res.getIdentifier("hg_alipay_pay_create_order_response_error", TYPE, m_pkgName);
        public int HG_HUABEI_PAY_CREATE_ORDER_RESPONSE_ERROR = m_res.getIdentifier("hg_huabei_pay_create_order_response_error", TYPE, m_pkgName);
        public int HG_WECHAT_PAY_SDK_ERROR = m_res.getIdentifier("hg_wechat_pay_sdk_error", TYPE, m_pkgName);
        public int HG_CONFIRM_PAY_TIMEOUT = m_res.getIdentifier("hg_confirm_pay_timeout", TYPE, m_pkgName);
        public int HG_CONFIRM_PAY_ERROR = m_res.getIdentifier("hg_confirm_pay_error", TYPE, m_pkgName);
        public int HG_CONFIRM_PAY_FAILED = m_res.getIdentifier("hg_confirm_pay_failed", TYPE, m_pkgName);
        public int HG_DIALOG_OK = m_res.getIdentifier("hg_dialog_ok", TYPE, m_pkgName);
        public int HG_ALIPAY_INTERNAL_ERROR = m_res.getIdentifier("hg_alipay_internal_error", TYPE, m_pkgName);
        public int HG_CREATE_ORDER_SERVICE_ERROR = m_res.getIdentifier("hg_create_order_service_error", TYPE, m_pkgName);
    }

    public static class Anim {
        private static final String TYPE = "anim";

        public int ACT_FADE_IN = m_res.getIdentifier("hg_act_fadein", TYPE, m_pkgName);
        public int ACT_FADE_OUT = m_res.getIdentifier("hg_act_fadeout", TYPE, m_pkgName);
        public int ACT_STAY = m_res.getIdentifier("hg_act_stay", TYPE, m_pkgName);
    }

    /**
     * "drawable" is the resource type name Android uses for images.
     */
    public static class Draw {
        private static final String TYPE = "drawable";

        public int ITEM_SELECT_YES = m_res.getIdentifier("hg_icon_select_true", TYPE, m_pkgName);
        public int ITEM_SELECT_NO = m_res.getIdentifier("hg_icon_select_false", TYPE, m_pkgName);
    }

    /**
     * Synchronized on the Res class. It returns null before initialization and the resolved text
     * after it.
     */
    public static synchronized String getString(int res) {
        String strVal = null;

        if (m_isInited) {
            // If the id matches no string resource, for example 0, Resources.getString throws
            // NotFoundException to the caller. The check below only logs a string that exists but
            // is empty.
            strVal = m_res.getString(res);

            // This is com.quadavio.sdk.utils.TextUtils from the same package, not
            // android.text.TextUtils.
            if (TextUtils.isNullOrEmpty(strVal)) {
                Log.e("HGSDK", "getString encounters invalid identifier, please check whether string.xml is update-to-date");
            }
        }

        return strVal;
    }

    public static void initIfNot(Context context) {
        // A null context leaves everything uninitialized, so a later call with a real context can
        // still initialize.
        if (!m_isInited && context != null) {
            m_isInited = true;

            // m_res and m_pkgName must be set before the holders below are created, because their
            // field initializers read both values.
            m_res = context.getResources();

            m_pkgName = context.getPackageName();

            layout = new Layout();
            id = new ID();
            string = new StringVal();
            anim = new Anim();
            draw = new Draw();
        }
    }
}
