/*
 * Shows a modal loading indicator, with a LoadingLayoutView as its content, while keeping the
 * system bars hidden. show() opens the window unfocusable, applies the hidden-bar flags and then
 * restores focus. Each later focus gain applies the same flags again, so bars that came back while
 * the window lacked focus are hidden once more.
 */
package com.quadavio.platform.hguseragreement.commom.utils.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.quadavio.platform.hguseragreement.commom.utils.Res;

public class LoadingDialog extends Dialog {
    /**
     * Kept for onCreate, which builds the content view after construction has finished.
     */
    private final Context s_Context;

    public LoadingDialog(Context context) {
        super(context, Res.style.CUSTOM_DIALOG_TIPS);
        this.s_Context = context;
    }

    private void hideUi() {
        // From KitKat on, immersive flags hide both the status and navigation bars and lay content
        // out behind them; older versions get only the fullscreen flag.
        int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE :
                View.SYSTEM_UI_FLAG_FULLSCREEN;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new LoadingLayoutView(s_Context));
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it never dismisses the dialog; any other key
        // returns false and does not reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideUi();
        }
    }

    @Override
    public void show() {
        // Show unfocusable first so the system bars stay hidden, then restore focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideUi();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
