/*
 * Looks up the SDK's drawable, string and style resource IDs by name at run time and exposes them
 * through static holder objects. initIfNot must run with a non-null Context before any holder is
 * read. It caches the Resources and package name, then builds each holder, and each holder's field
 * initializers look their names up against that cached state. Names that are not found resolve to
 * 0. The view ID constants are fixed numbers and need no setup.
 */
package com.quadavio.platform.hguseragreement.commom.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Description:资源文件帮助类
 */
public class Res {
    /**
     * Set only once a non-null Context arrives, so a call with null leaves the class uninitialized
     * and a later call can still complete setup.
     */
    private static boolean  m_isInited = false;
    private static Resources m_res;
    private static String   m_pkgName;
    public static Draw      draw;
    public static Layout    layout;
    public static ID        id;
    public static StringVal string;
    public static Style style;

    public static void initIfNot (Context context) {
        if (m_isInited || context == null) {
            return;
        }
        // Later calls return early, so the Resources and package name from the first Context are
        // kept for the life of the process.
        m_isInited = true;
        // Must be assigned before the holders below are constructed, because their field
        // initializers read m_res and m_pkgName and would throw a NullPointerException otherwise.
        m_res = context.getResources();
        m_pkgName = context.getPackageName();
        draw = new Draw();
        layout = new Layout();
        id = new ID();
        string = new StringVal();
        style = new Style();
    }

    public static class Style {
        /**
         * Each field is resolved when the holder is constructed, not when it is read;
         * getIdentifier returns 0 if no style with that name exists in the package.
         */
        public int CUSTOM_DIALOG = m_res.getIdentifier("HGGameProtocolCustomDialog", TYPE, m_pkgName);
        public int CUSTOM_DIALOG_TIPS = m_res.getIdentifier("HGGameProtocolCustomDialog_Tips", TYPE, m_pkgName);
        /**
         * A compile-time constant, so the initializers above can use it even though it is declared
         * after them.
         */
        private static final String TYPE = "style";
    }

    public static class Draw {
        /**
         * Looks up names of type drawable in the app's package; a missing drawable yields 0 rather
         * than an error.
         */
        public int NETWORK_ERROR = m_res.getIdentifier("hg_user_protocol_network_error", TYPE, m_pkgName);
        public int ICON_BACK_SEL = m_res.getIdentifier("hg_user_protocol_icon_back_sel", TYPE, m_pkgName);
        public int ICON_CLOSE_SEL = m_res.getIdentifier("hg_user_protocol_icon_close_sel", TYPE, m_pkgName);
        public int LOADING_BLACK_GIF = m_res.getIdentifier("hg_user_protocol_loading_black_gif", TYPE, m_pkgName);
        public int ICON_BACK_SEL_BG_TOP_SEL = m_res.getIdentifier("hg_user_protocol_icon_back_sel_bg_top_sel", TYPE, m_pkgName);
        public int ICON_BACK_SEL_LOGO = m_res.getIdentifier("hg_user_protocol_icon_back_sel_logo", TYPE, m_pkgName);
        public int ICON_BACK_DIALOG = m_res.getIdentifier("hg_user_protocol_icon_back_dialog", TYPE, m_pkgName);

        public int SHAPE_DOTTED_LINE = m_res.getIdentifier("hg_user_protocol_shape_dotted_line", TYPE, m_pkgName);
        public int RADIO_DEFAULT = m_res.getIdentifier("hg_user_protocol_radio_default", TYPE, m_pkgName);
        public int RADIO_SEL = m_res.getIdentifier("hg_user_protocol_radio_sel", TYPE, m_pkgName);
        public int LOADING_GIF = m_res.getIdentifier("hg_user_protocol_loading_gif", TYPE, m_pkgName);
        public int CHECK_BOX_RED = m_res.getIdentifier("hg_user_protocol_bg_checkbox_red", TYPE, m_pkgName);
        public int DIALOG_BG_TOP = m_res.getIdentifier("hg_user_protocol_dialog_bg", TYPE, m_pkgName);
        public int DIALOG_BG_BODY = m_res.getIdentifier("hg_user_protocol_dialog_body", TYPE, m_pkgName);
        private static final String TYPE = "drawable";
    }

    /**
     * Holds no fields, so building it in initIfNot does no lookups.
     */
    public static class Layout {

    }

    public static class ID {
        /**
         * Plain constants, not resource lookups, so they can be read before initIfNot has run.
         */
        public static final int HG_USER_AGREEMENT_LAYOUT_NETWORK_ERROR = 0x05070001;
        public static final int HG_USER_AGREEMENT_LAYOUT_LOADING_VIEW = 0x05070000;
        public static final int HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_REFRESH = 0x01070001;
        public static final int HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_CLOSE = 0x01070002;
        public static final int HG_USER_AGREEMENT_DIALOG_VIEW_BUTTON_BACK = 0x01070000;
        public static final int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE = 0x01150000;
        public static final int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT = 0x01150001;
        public static final int HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX= 0x01150002;
    }

    /**
     * 从strings.xml里取资源ID
     */
    public static class StringVal {
        private static final String TYPE = "string";

        /**
         * Names are resolved against the cached package when initIfNot constructs this object, the
         * same way as in the other holders.
         */
        public int HG_USER_AGREEMENT_TITLE = m_res.getIdentifier("hg_platform_user_protocol_user_agreement_title", TYPE, m_pkgName);
        public int HG_REFRESH = m_res.getIdentifier("hg_platform_user_protocol_refresh", TYPE, m_pkgName);
        public int HG_IS_LOADING = m_res.getIdentifier("hg_platform_user_protocol_is_loading", TYPE, m_pkgName);
        public int HG_PLEASE_RELOADING = m_res.getIdentifier("hg_platform_user_protocol_please_reloading", TYPE, m_pkgName);
        public int HG_PLEASE_READ_PROTOCOL = m_res.getIdentifier("hg_platform_user_protocol_please_read_protocol", TYPE, m_pkgName);
        public int HG_GAME_SERVICE_PROTOCOL = m_res.getIdentifier("hg_platform_user_protocol_game_service_protocol", TYPE, m_pkgName);
        public int HG_CHILD_USER_INFO_NOTICE = m_res.getIdentifier("hg_platform_user_protocol_child_user_info_notice", TYPE, m_pkgName);
        public int HG_GAME_USER_INFO_PROTOCOL = m_res.getIdentifier("hg_platform_user_protocol_game_user_info_protocol", TYPE, m_pkgName);
        public int HG_ALREADY_READ_AND_AGREE = m_res.getIdentifier("hg_platform_user_protocol_already_read_and_agree", TYPE, m_pkgName);
        public int HG_NEXT_STEP = m_res.getIdentifier("hg_platform_user_protocol_next_step", TYPE, m_pkgName);
        public int HG_HAS_UPDATE = m_res.getIdentifier("hg_platform_user_protocol_has_update", TYPE, m_pkgName);
        public int HG_HAS_UPDATE_NOTICE = m_res.getIdentifier("hg_platform_user_protocol_has_update_notice", TYPE, m_pkgName);
        public int HG_HAS_UPDATE_OUTLINE = m_res.getIdentifier("hg_platform_user_protocol_has_update_outline", TYPE, m_pkgName);
        public int HG_STILL_NOT_AGREE = m_res.getIdentifier("hg_platform_user_protocol_still_not_agree", TYPE, m_pkgName);
    }
}
