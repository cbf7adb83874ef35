package com.quadavio.platform.hgsdk.utils;

import android.app.DialogFragment;
import android.content.Context;
import android.widget.ImageView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.scan.QRCodeLogin;

/**
 * Views shared by the login pages.
 */
public class WidgetUtils {

    /**
     * The QR code through which another device logs this one in (scan login): this device's
     * code, shown once the server gave it; content names the page.
     */
    public static ImageView createQRCodeView(Context context, String content, DialogFragment fragment) {
        ImageView view = new ImageView(context);
        view.setId(R.id.hg_login_view_image_view_qr_code);
        view.setContentDescription(content);
        new QRCodeLogin(context, fragment, view).generate();
        return view;
    }
}
