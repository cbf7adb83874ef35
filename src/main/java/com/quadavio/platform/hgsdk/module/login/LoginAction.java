/*
 * Runs every account-server call of the login chain through one post method. Each public call
 * builds a JSON body, where tokenParams adds the stored user token, and posts it through
 * NetworkRequestManager. A status-0 answer runs an OnData handler that stores what the answer
 * carries and reports to the caller's HGSDKCallback. A non-zero status goes to the same callback
 * with text from statusMessage, which also records ban and deletion times in SDKConst's static
 * fields. token stores the sign-in token that later tokenParams calls read, so a sign-in must
 * finish before getBasic, checkIsMinor, grant and the other token calls.
 */
package com.quadavio.platform.hgsdk.module.login;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hguseragreement.commom.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login chain's calls on the account server. Each HGSDKCallback gets 0 (200001 with the
 * OAuth2 code for the grant) on success; the server's status and message otherwise; 100000 with
 * the error text when the server could not be reached; 1 with the HTTP status when its answer
 * was not one.
 */
public class LoginAction {

    /**
     * REQUEST_FAILED is produced by post itself. The others are server statuses that statusMessage
     * and the login page handle specially.
     */
    public static final int REQUEST_FAILED = 1;
    public static final int BANNED = 10;
    /**
     * GRANT_SUCCESS is not a server status: grant reports it itself, with the OAuth2 code as msg,
     * so a caller can tell the end of the login from the plain 0 of the other steps.
     */
    public static final int GRANT_SUCCESS = 200001;
    public static final int ACCOUNT_DELETING = 200102;
    public static final int GAME_DATA_DELETED = 200106;

    private static final LoginAction sInstance = new LoginAction();

    public static LoginAction getInstance() {
        return sInstance;
    }

    /**
     * Runs only for a status-0 answer. It receives the answer's data object, which is empty, never
     * null, when data was missing or not a JSON object.
     */
    public interface OnData {
        void onData(JSONObject data);
    }

    /**
     * Posts params and hands the answer's data to onData when its status is 0.
     */
    public void post(final Context context, String url, JSONObject params, final HGSDKCallback callback, final OnData onData) {
        NetworkRequestManager.getInstance().sendPostRequest(context, params, url, new NetworkRequestManager.RequestCallback() {
            @Override
            public void onResult(int code, String msg) {
                // A network failure passes its code and error text through unchanged, before any
                // parsing.
                if (code == NetworkRequestManager.NETWORK_ERROR) {
                    callback.result(code, msg);
                    return;
                }
                // A non-zero code here is reported as REQUEST_FAILED with that number as msg. So
                // is a zero code whose body getResponseFromJson turns into null.
                Util.ResponseData res = code == 0 ? Utils.getResponseFromJson(msg) : null;
                if (res == null) {
                    callback.result(REQUEST_FAILED, String.valueOf(code));
                    return;
                }
                JSONObject data;
                try {
                    // An empty or non-object data field becomes an empty object, so handlers and
                    // statusMessage can call opt methods on it without null checks.
                    data = new JSONObject(TextUtils.isEmpty(res.getData()) ? "{}" : res.getData());
                } catch (JSONException e) {
                    data = new JSONObject();
                }
                // post itself reports nothing on status 0, so every OnData handler must call the
                // callback on its own.
                if (res.getStatus() == 0) {
                    onData.onData(data);
                } else {
                    callback.result(res.getStatus(), statusMessage(context, res.getStatus(), res.getMsg(), data));
                }
            }
        });
    }

    /**
     * The ban and deletion notices are built here from the times the server sent, which the
     * login pages then highlight.
     */
    private String statusMessage(Context context, int status, String msg, JSONObject data) {
        // Fields missing from data appear as empty strings in the notice.
        switch (status) {
            case BANNED:
                // The ban end and reason are stored in static SDKConst fields before formatting,
                // so they remain after this call returns.
                SDKConst.sBanEndTs = data.optString("banEndTs");
                SDKConst.sBanReason = data.optString("banReason");
                return String.format(HGResource.getString(context, "hg_platform_ban_notice"), SDKConst.sBanEndTs, SDKConst.sBanReason);
            case ACCOUNT_DELETING:
                SDKConst.sDeleteRequestTs = data.optString("deleteRequestTs");
                SDKConst.sDeleteCommitTs = data.optString("deleteCommitTs");
                return String.format(HGResource.getString(context, "hg_platform_delete_account_notice"), SDKConst.sDeleteRequestTs, SDKConst.sDeleteCommitTs);
            case GAME_DATA_DELETED:
                // This notice uses {time} and {time2} placeholders instead of format specifiers.
                // Replacing "{time}" first leaves "{time2}" whole, because that literal does not
                // occur inside it.
                return HGResource.getString(context, "hg_platform_delete_game_data_recover_notice")
                        .replace("{time}", data.optString("deleteTs"))
                        .replace("{time2}", data.optString("recoverDeadlineTs"));
            default:
                // Any other status keeps the server's own message.
                return msg;
        }
    }

    /**
     * Takes alternating keys and values: params("phone", p, "code", c) gives {"phone":p,"code":c}.
     * Callers must pass an even count, because an odd one throws ArrayIndexOutOfBoundsException,
     * which the catch does not stop. A repeated key keeps its last value, and a null value leaves
     * the key out.
     */
    private JSONObject params(String... keyValues) {
        JSONObject params = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException ignore) {
        }
        return params;
    }

    /**
     * The token is added after the given pairs, so a "token" pair passed in is overwritten. With
     * no arguments the body holds the token alone.
     */
    private JSONObject tokenParams(String... keyValues) {
        JSONObject params = params(keyValues);
        try {
            params.put("token", UserConfig.getInstance().getToken());
        } catch (JSONException ignore) {
        }
        return params;
    }

    /**
     * For calls whose answer carries nothing to keep: success is reported as 0 with an empty
     * message.
     */
    private void done(Context context, String url, JSONObject params, final HGSDKCallback callback) {
        post(context, url, params, callback, new OnData() {
            @Override
            public void onData(JSONObject data) {
                callback.result(0, "");
            }
        });
    }

    /**
     * Keeps the token that a sign-in answered.
     */
    private void token(Context context, String url, JSONObject params, final HGSDKCallback callback) {
        post(context, url, params, callback, new OnData() {
            @Override
            public void onData(JSONObject data) {
                // A missing token field stores an empty string, and the callback still gets 0.
                UserConfig.getInstance().setToken(data.optString("token"));
                callback.result(0, "");
            }
        });
    }

    public void sendPhoneCode(Context context, String phone, HGSDKCallback callback) {
        done(context, SDKConst.UrlInfo.getSendPhoneCodeUrl(), params("phone", phone), callback);
    }

    public void tokenByPhoneCode(Context context, String phone, String code, HGSDKCallback callback) {
        token(context, SDKConst.UrlInfo.getTokenByPhoneCodeUrl(), params("phone", phone, "code", code), callback);
    }

    public void tokenByPassword(Context context, String phone, String password, HGSDKCallback callback) {
        token(context, SDKConst.UrlInfo.getTokenByPhonePasswordUrl(), params("phone", phone, "password", password), callback);
    }

    /**
     * The tracking event fires before the request, whatever the outcome. The carrier access code
     * goes out under the "token" key through params, not tokenParams, so no stored user token is
     * sent.
     */
    public void tokenByOneLogin(String from, Context context, String processId, String accessCode, String authCode, HGSDKCallback callback) {
        EventProperty.obtain("hg_c_tokenByOneLogin_start").page(from).track();
        token(context, SDKConst.UrlInfo.getTokenByOneLoginUrl(),
                params("processId", processId, "token", accessCode, "authcode", authCode), callback);
    }

    /**
     * Fetches the signed-in user's basic info (phone, minor, agreement version) for the token.
     */
    public void getBasic(final Context context, final EventProperty property, final HGSDKCallback callback) {
        // The caller's callback is wrapped so that every failure is tracked as hg_c_basic_end with
        // its status. A success reaches the original callback straight from onData and is not
        // tracked.
        post(context, SDKConst.UrlInfo.getBasicInfoUrl(), tokenParams(), new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                // property must be non-null on the failure path, since its page fields are read
                // here.
                EventProperty.obtain("hg_c_basic_end").page(property.getPage()).fromPage(property.getFromPage()).serverStatus(code).track();
                callback.result(code, msg);
            }
        }, new OnData() {
            @Override
            public void onData(JSONObject data) {
                UserConfig.getInstance().setUserInfo(data);
                callback.result(0, "");
            }
        });
    }

    /**
     * May this user play now on this device (anti-addiction, game data, test devices).
     */
    public void checkIsMinor(Context context, HGSDKCallback callback) {
        done(context, SDKConst.UrlInfo.getCheckMinorUrl(), tokenParams("deviceId", DevicesUtils.getInstance().getMd5DeviceIdForCache(), "deviceModel", android.os.Build.MODEL), callback);
    }

    /**
     * The OAuth2 code for the game; the login ends here: the account is cached for quick login.
     */
    public void getOauth2Code(final Context context, final HGSDKCallback callback) {
        grant(context, SDKConfig.getInstance().appCode, 0, new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                // Only GRANT_SUCCESS sets the LOGIN state and caches the account, with the current
                // time in milliseconds as its login time. Every code, success or not, is then
                // passed on.
                if (code == GRANT_SUCCESS) {
                    SDKState.State = SDKState.LOGIN;
                    UserConfig.getInstance().addUserCache(context, UserConfig.getInstance().getUserInfo().phone,
                            UserConfig.getInstance().getToken(), String.valueOf(System.currentTimeMillis()));
                }
                callback.result(code, msg);
            }
        });
    }

    /**
     * type goes out as a string. On success the code reaches the callback as msg under
     * GRANT_SUCCESS instead of 0.
     */
    public void grant(Context context, String appCode, int type, final HGSDKCallback callback) {
        post(context, SDKConst.UrlInfo.getOauth2GrantUrl(), tokenParams("appCode", appCode, "type", String.valueOf(type)), callback, new OnData() {
            @Override
            public void onData(JSONObject data) {
                callback.result(GRANT_SUCCESS, data.optString("code"));
            }
        });
    }

    public void cancelDeleteAccount(Context context, HGSDKCallback callback) {
        done(context, SDKConst.UrlInfo.getCancelDeleteUrl(), tokenParams(), callback);
    }

    public void cancelUnbind(Context context, HGSDKCallback callback, boolean recover) {
        // recover is sent as the string "true" or "false", as agree is below.
        done(context, SDKConst.UrlInfo.getCancelUnbindUrl(), tokenParams("appCode", SDKConfig.getInstance().appCode, "recover", String.valueOf(recover)), callback);
    }

    public void updateAgreement(Context context, HGSDKCallback callback, final boolean agree) {
        done(context, SDKConst.UrlInfo.getUpdateAgreementUrl(), tokenParams("agree", String.valueOf(agree)), callback);
    }

    public void realNameVerify(Context context, String name, String idCard, HGSDKCallback callback) {
        done(context, SDKConst.UrlInfo.getRealNameVerifyUrl(), tokenParams("name", name, "idCard", idCard), callback);
    }

    /**
     * Binds this device to a test account; the answer's validity_period is kept.
     */
    public void bindTestDevice(final Context context, final HGSDKCallback callback) {
        post(context, SDKConst.UrlInfo.getBindTestDeviceUrl(), tokenParams("deviceId", DevicesUtils.getInstance().getMd5DeviceIdForCache()), callback, new OnData() {
            @Override
            public void onData(JSONObject data) {
                // A missing validity_period is saved as 0.
                DevicesUtils.getInstance().saveDeviceInfo(context, data.optLong("validity_period"));
                callback.result(0, "");
            }
        });
    }

    /**
     * Reports play time; the callback gets 0 and "true" when the server ends the session.
     */
    public void onlineReport(Context context, final HGSDKCallback callback) {
        post(context, SDKConst.UrlInfo.getOnlineReportUrl(), tokenParams("appCode", SDKConfig.getInstance().appCode), callback, new OnData() {
            @Override
            public void onData(JSONObject data) {
                // A missing logout field reaches the callback as "false".
                callback.result(0, String.valueOf(data.optBoolean("logout")));
            }
        });
    }
}
