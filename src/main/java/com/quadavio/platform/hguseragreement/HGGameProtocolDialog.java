/*
 * A full-screen, non-cancellable consent dialog created by HGGameProtocol. It shows an
 * HGGameProtocolView and turns button presses into results on the HGGameProtocolCallback. Close
 * reports a refusal. Agree first requires the checkbox, then POSTs the token to the
 * update-agreement path behind a loading dialog and reports success or failure from the server
 * reply. The back key, outside touches and cancellation are all blocked, so the buttons are the
 * only way out.
 */
package com.quadavio.platform.hguseragreement;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.quadavio.platform.hguseragreement.commom.http.NetworkService;
import com.quadavio.platform.hguseragreement.commom.http.RequestCallback;
import com.quadavio.platform.hguseragreement.commom.utils.Res;
import com.quadavio.platform.hguseragreement.commom.utils.Util;
import com.quadavio.platform.hguseragreement.commom.utils.view.LoadingDialog;
import com.quadavio.platform.hguseragreement.commom.utils.view.ToastFragment;
import com.quadavio.platform.hguseragreement.contans.SDKConst;

import org.json.JSONException;
import org.json.JSONObject;

public class HGGameProtocolDialog extends Dialog implements View.OnClickListener{

    private final String token;
    private final HGGameProtocolCallback hgGameProtocolCallback;
    private CheckBox checkBox;
    /**
     * True when the server said the user is authorized but not on the latest agreement; passed to
     * the view together with updateList.
     */
    private final boolean hasUpdate;
    /**
     * Null when hasUpdate is false.
     */
    private final String[] updateList;

    public HGGameProtocolDialog(Context context, String token, HGGameProtocolCallback hgGameProtocolCallback, boolean hasUpdate, String[] updateList) {
        super(context, Res.style.CUSTOM_DIALOG);
        this.token = token;
        this.hgGameProtocolCallback = hgGameProtocolCallback;
        this.hasUpdate = hasUpdate;
        this.updateList = updateList;
    }

    @Override
    public void onClick(View view) {
        // Switching on resource IDs compiles only because the Res.ID values are compile-time
        // constants.
        switch (view.getId()){
            // close button
            case Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE:
                this.dismiss();
                // A refusal is reported as -1 with reason 0, which separates it from the request
                // failures reported with reason 1 or 2.
                hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, 0));
                break;
            // agree button
            case Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT:
                // Unchecked: the checkbox turns red and a notice appears, the dialog stays open,
                // and no result is sent.
                if(!checkBox.isChecked()){
                    checkBox.setBackgroundResource(Res.draw.CHECK_BOX_RED);
                    new ToastFragment(getContext(), getContext().getString(Res.string.HG_STILL_NOT_AGREE)).show();
                    // Leaves the switch here; without it, control would fall into the request
                    // code.
                    break;
                }
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", token);
                    // The loading dialog covers the wait and is dismissed in both the success and
                    // failed callbacks.
                    final LoadingDialog loadingDialog = new LoadingDialog(getContext());
                    loadingDialog.show();
                    NetworkService.getInstance().Post(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.updateAgreementPath, jsonObject, new RequestCallback() {
                        @Override
                        public void success(String data) {
                            loadingDialog.dismiss();
                            // The consent dialog closes whether or not the server accepted, so a
                            // retry needs a new showGameProtocol call.
                            HGGameProtocolDialog.this.dismiss();
                            Util.ResponseData response = Util.getResponseFromJson(data);
                            // Only a parsed response with status 0 counts as success; a null
                            // response or any other status gives -1 with reason 2.
                            if(response != null && response.getStatus() == 0){
                                hgGameProtocolCallback.OnProtocolStatus(Util.getResult(0 , 0));
                            }else{
                                hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, 2));
                            }
                        }

                        @Override
                        public void failed(int code) {
                            loadingDialog.dismiss();
                            HGGameProtocolDialog.this.dismiss();
                            hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, 2));
                        }
                    });
                }catch (JSONException e){
                    this.dismiss();
                    hgGameProtocolCallback.OnProtocolStatus(Util.getResult(-1, 2));
                    break;
                }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Consuming KEYCODE_BACK for both down and up events keeps the user from leaving without
        // choosing.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                  @Override
                                  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                      if(keyCode == KeyEvent.KEYCODE_BACK){
                                          return true;
                                      }
                                      return false;
                                  }
                              }
        );
        // The title feature must be requested before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(new HGGameProtocolView(getContext(), hasUpdate ,updateList));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = this.getWindow();
        if (window != null) {
            // An empty BitmapDrawable makes the window background transparent, so only the view's
            // own drawing shows.
            window.setBackgroundDrawable(new BitmapDrawable());
            this.setCanceledOnTouchOutside(false);
            this.setCancelable(false);
            // From Android P on, the layout may extend into the display cutout on the short edges,
            // so the full-screen layout also covers the notch area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attributes);
            }

            View decorView = window.getDecorView();
            // Hides the status and navigation bars in immersive mode. Below KitKat only the
            // fullscreen flag is used, because the immersive flag arrived in API 19.
            int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                uiFlags=View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(uiFlags);
        }
        // Listeners are attached after setContentView because these IDs exist only in the
        // HGGameProtocolView; checkBox must be found here before any click reads it.
        findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_NEXT).setOnClickListener(this);
        findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_BUTTON_CLOSE).setOnClickListener(this);
        checkBox = findViewById(Res.ID.HG_USER_PROTOCOL_DIALOG_VIEW_CHECK_BOX);
    }

}
