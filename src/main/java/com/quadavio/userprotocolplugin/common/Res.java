/*
 * Resolves Android resource IDs by name at runtime, using the resources and package name of the
 * first non-null Context passed to initIfNot. Until that call, the public holders id, string, draw
 * and style are null. Once it runs, StringVal, Draw and Style look up every field with
 * getIdentifier as they are built. ID instead carries numbers assigned in code. Callers read
 * values as Res.string.FIELD after initialization.
 */
package com.quadavio.userprotocolplugin.common;

import android.content.Context;
import android.content.res.Resources;

public class Res
{
    /**
     * Set by the first call with a non-null context, so a later call with a different context
     * keeps the first context's resources and package name.
     */
    private static boolean m_isInited = false;
    private static Resources m_res;
    private static String m_pkgName;
    
    /**
     * These holders stay null until initIfNot succeeds, so reading a field through them earlier
     * throws NullPointerException.
     */
    public static ID id;
    public static StringVal string;
    public static Draw draw;
    public static Style style;
    public static void initIfNot(Context p_context)
    {
        if (m_isInited || p_context == null) return;
        m_isInited = true;
        m_res = p_context.getResources();
        m_pkgName = p_context.getPackageName();
        // m_res and m_pkgName must be assigned before the holders are built, because the holders'
        // field initializers call getIdentifier on them.
        id = new ID();
        string = new StringVal();
        draw = new Draw();
        style = new Style();
    }

    public static class ID
    {
        private static final String TYPE = "id";
        
        /**
         * These values are written in code rather than resolved from resources, unlike every other
         * holder in this class.
         */
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL = 16842752;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM = 16842753;
        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CANCEL = 33619968;
        public int HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CONFIRM = 33619969;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE = 16908288;
        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_WEB_VIEW = 50528256;
        public int HG_USER_PROTOCOL_AGREEMENT_VIEW_BUTTON_CLOSE = 50397184;
        public int HG_USER_PROTOCOL_NOTICE_VIEW_BG_LAYOUT = 67174400;
    }

    public static class StringVal
    {
        private static final String TYPE = "string";
        
        /**
         * Resolved once, when the holder is constructed; getIdentifier returns 0 when no string
         * resource of that name exists in the package.
         */
        public int HG_USER_PROTOCOL_TITLE =  m_res.getIdentifier("hg_user_protocol_title", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_NOTICE =  m_res.getIdentifier("hg_user_protocol_notice", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_CANCEL =  m_res.getIdentifier("hg_user_protocol_cancel", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_CONFIRM =  m_res.getIdentifier("hg_user_protocol_confirm", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_EXIT =  m_res.getIdentifier("hg_user_protocol_exit", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_REREAD =  m_res.getIdentifier("hg_user_protocol_reread", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_CONFIRM_EXIT_NOTICE =  m_res.getIdentifier("hg_user_protocol_confirm_exit_notice", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_USER_AGREEMENT =  m_res.getIdentifier("hg_user_protocol_user_agreement", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_PRIVACY_AGREEMENT =  m_res.getIdentifier("hg_user_protocol_privacy_agreement", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_CHILD_PRIVACY_AGREEMENT =  m_res.getIdentifier("hg_user_protocol_child_privacy_agreement", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_ALREADY_KNOW = m_res.getIdentifier("hg_user_protocol_already_know", TYPE, m_pkgName);
        /**
         * The field name and the resource name differ here: the looked-up name ends in _list.
         */
        public int HG_USER_PROTOCOL_THIRD_INFO = m_res.getIdentifier("hg_user_protocol_third_info_list", TYPE, m_pkgName);
    }

    public static class Draw
    {
        private static final String TYPE = "drawable";

        /**
         * These use the same names as two StringVal entries but are looked up under the drawable
         * type, so they refer to separate resources.
         */
        public int HG_USER_PROTOCOL_CANCEL = m_res.getIdentifier("hg_user_protocol_cancel", TYPE, m_pkgName);
        public int HG_USER_PROTOCOL_CONFIRM = m_res.getIdentifier("hg_user_protocol_confirm", TYPE, m_pkgName);
    }

    public static class Style
    {
        private static final String TYPE = "style";

        /**
         * Style names are looked up exactly as written, in camel case; a result of 0 means the
         * style is absent.
         */
        public int CUSTOM_DIALOG = m_res.getIdentifier("UserProtocolCustomDialog", TYPE, m_pkgName);
        public int CUSTOM_DIALOG_BACKGROUND = m_res.getIdentifier("UserProtocolCustomDialogBackGround", TYPE, m_pkgName);
    }
}
