/*
 * Checks the user's agreement status with the server and asks for consent when needed, through one
 * shared instance. showGameProtocol sends the token as a GET query and stores the returned
 * agreement URLs in SDKConst.UrlInfo. It then either reports success at once or, on the UI thread,
 * opens HGGameProtocolDialog for an update or for first-time consent. The isRequest flag blocks
 * overlapping requests until a network callback clears it. showGameProtocolForChannel opens the
 * plain agreement page with no status check. Both methods cast the context to Activity, so callers
 * must pass one.
 */
package com.quadavio.platform.hguseragreement;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hguseragreement.commom.http.NetworkService;
import com.quadavio.platform.hguseragreement.commom.http.RequestCallback;
import com.quadavio.platform.hguseragreement.commom.utils.LogHelper;
import com.quadavio.platform.hguseragreement.commom.utils.Res;
import com.quadavio.platform.hguseragreement.commom.utils.Util;
import com.quadavio.platform.hguseragreement.commom.utils.view.UserAgreementDialog;
import com.quadavio.platform.hguseragreement.commom.utils.view.UserAgreementDialogCallback;
import com.quadavio.platform.hguseragreement.contans.SDKConst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGGameProtocol {

    private static final HGGameProtocol s_Instance = new HGGameProtocol();
    /**
     * Set before the request and cleared on each callback path; while it is true, further calls
     * return without invoking any callback.
     */
    private boolean isRequest = false;
    /**
     * The last dialog created, kept so that a second one is not opened while it is still showing.
     */
    private HGGameProtocolDialog hgGameProtocolDialog;

    public static synchronized HGGameProtocol getInstance() {
        return s_Instance;
    }

    public synchronized void showGameProtocol(final Context context, final String token, final HGGameProtocolCallback result) {
        // A throttled or overlapping call returns silently, and its result callback is never
        // invoked.
        if (!Util.isClickAllowed() || isRequest) {
            return;
        }
        isRequest = true;
        // Resource IDs are loaded here before the dialogs look them up.
        Res.initIfNot(context);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", token);
            String encodedToken = "";
            try {
                // A null or empty token leaves the query as "?code=" with no value; otherwise the
                // token is percent-encoded, so "a b" becomes "a+b".
                if (!TextUtils.isEmpty(token)) {
                    encodedToken = URLEncoder.encode(token, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            NetworkService.getInstance().Get(SDKConst.UrlInfo.getRemoteUrl() + SDKConst.UrlInfo.agreementVersionPath + "?code=" + encodedToken, new RequestCallback() {
                @Override
                public void success(String data) {
                    final Util.ResponseData response = Util.getResponseFromJson(data);
                    // A missing response, or a response with null data, counts as failure and is
                    // reported as -1 with reason 1.
                    if (response != null && response.getData() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getData());
                            // If any of the four URL keys or the boolean flags is missing, a
                            // JSONException is thrown and -1 with reason 1 is reported; URLs
                            // already stored before the missing key stay set.
                            JSONObject urlInfo = jsonObject.getJSONObject("agreementUrl");
                            SDKConst.UrlInfo.setServiceUrl(urlInfo.getString("service"));
                            SDKConst.UrlInfo.setChildrenPrivacyUrl(urlInfo.getString("childrenPrivacy"));
                            SDKConst.UrlInfo.setPrivacyUrl(urlInfo.getString("privacy"));
                            SDKConst.UrlInfo.setUpdateOverview(urlInfo.getString("updateOverview"));
                            if (jsonObject.getBoolean("authorized")) {
                                // The user is authorized and on the current agreement, so success
                                // 0,0 is reported without any UI.
                                if (jsonObject.getBoolean("isLatestUserAgreement")) {
                                    result.OnProtocolStatus(Util.getResult(0, 0));
                                } else {
                                    // updatedAgreement arrives as a string that holds a JSON
                                    // array, so it is parsed a second time; each element is cast
                                    // to String for the dialog's list.
                                    JSONArray updatedAgreements = new JSONArray(jsonObject.getString("updatedAgreement"));
                                    final String[] updateList = new String[updatedAgreements.length()];
                                    for (int i = 0; i < updatedAgreements.length(); i++) {
                                        updateList[i] = (String) updatedAgreements.get(i);
                                    }
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Creation is skipped while a dialog from an earlier
                                            // call is still visible, which prevents stacked
                                            // prompts.
                                            if (hgGameProtocolDialog == null || !hgGameProtocolDialog.isShowing()) {
                                                hgGameProtocolDialog = new HGGameProtocolDialog(context, token, result, true, updateList);
                                                hgGameProtocolDialog.show();
                                            }
                                        }
                                    });
                                }
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (hgGameProtocolDialog == null || !hgGameProtocolDialog.isShowing()) {
                                            // Not yet authorized: the full consent dialog, with no
                                            // update list.
                                            hgGameProtocolDialog = new HGGameProtocolDialog(context, token, result, false, null);
                                            hgGameProtocolDialog.show();
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            result.OnProtocolStatus(Util.getResult(-1, 1));
                        }
                    } else {
                        result.OnProtocolStatus(Util.getResult(-1, 1));
                    }
                    // Cleared once the dialog is posted, not when the user answers, so a new call
                    // can start while the dialog is open; the isShowing check then stops a
                    // duplicate.
                    isRequest = false;
                }

                @Override
                public void failed(int code) {
                    isRequest = false;
                    result.OnProtocolStatus(Util.getResult(-1, 1));
                }
            });
        } catch (JSONException e) {
            // Putting the token can throw a checked JSONException; in that case the request is
            // never sent and -1 with reason 1 is reported.
            e.printStackTrace();
            isRequest = false;
            result.OnProtocolStatus(Util.getResult(-1, 1));
        }
    }

    /**
     * Opens the page at getPlainUrl in a UserAgreementDialog titled from a resource string.
     * Closing it only writes a log entry, and nothing is reported to the caller.
     */
    public void showGameProtocolForChannel(final Context context) {
        Res.initIfNot(context);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new UserAgreementDialog(context, context.getString(Res.string.HG_USER_AGREEMENT_TITLE), SDKConst.UrlInfo.getPlainUrl(), new UserAgreementDialogCallback() {
                    @Override
                    public void isClose() {
                        LogHelper.Log(SDKConst.LogConst.W_LOG, "close");
                    }
                }).show();
            }
        });
    }

}
