package com.quadavio.platform.hgsdk.utils;

import android.app.DialogFragment;
import android.content.Context;
import android.widget.ImageView;

/**
 * Views shared by the login pages.
 */
public class WidgetUtils {

    /**
     * The QR code through which another device logs this one in (scan login). Until scan login
     * is joined (account centre and scan login issue), the pages show none.
     */
    public static ImageView createQRCodeView(Context context, String content, DialogFragment fragment) {
        return null;
    }
}
