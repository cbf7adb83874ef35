/*
 * Connects the host SDK's getData and setData calls to a user-protocol notice, an event log and a
 * game-protocol dialog. initWhenActivityCreate forwards activity create and destroy to
 * HGDownloadSDK and starts the protocol notice. When the notice is declined, the app closes; when
 * it is accepted, an agree-click event is logged if event-log parameters are configured. setData
 * code 30 stores an environment and shows the game protocol for a token, then reports the outcome
 * through onResult(54, ...) under PROTOCOL_CHECK. Code 31 reuses the last stored environment to
 * show the channel protocol. Both codes run their work on the main thread through runOnMainThread.
 */
package com.hg.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quadavio.download.HGDownloadSDK;
import com.quadavio.eventlog.EventLog;
import com.quadavio.platform.hguseragreement.HGGameProtocol;
import com.quadavio.platform.hguseragreement.HGGameProtocolCallback;
import com.quadavio.platform.hguseragreement.contans.SDKConst;
import com.quadavio.userprotocolplugin.NoticeResult;
import com.quadavio.userprotocolplugin.UserProtocolNotice;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.CommonUtil;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  动态权限
 */
public class DynamicPermissionSDK {
    private static final String TAG = "HG_PermissionRequest";

    /**
     * Created lazily by getInstance on first use and then shared by every caller.
     */
    private static DynamicPermissionSDK instance = null;

    /**
     * Starts as "prod" and is replaced only when a code-30 payload has a non-empty env. Code 31
     * reads it, so a code 31 sent before any code 30 uses "prod".
     */
    private String protocolEnv = "prod";

    /**
     * Outer "code" value of every protocol result this class sends through onResult(54, ...), on
     * success and on failure alike.
     */
    private static final int PROTOCOL_CHECK = 7;

    /**
     * Stays null until the notice's Result callback finds both event-log parameters non-empty.
     */
    private EventLog eventLog = null;


    /**
     * Replaced by SDK parameters in the Result callback. The default region "cn" is overwritten
     * even when the parameter lookup yields null, and in that case Result stops before creating
     * eventLog.
     */
    private String el_AppId = "";
    private String el_RegionTag ="cn";

    public static DynamicPermissionSDK getInstance() {
        if (null == instance) {
            instance = new DynamicPermissionSDK();
        }

        return instance;
    }

    /**
     * Only key 10 returns "TRUE". Any other key logs an error and returns "NOT_IMPL". The
     * extension argument is ignored.
     */
    public String getData(int key, String extension) {
        String result = "NOT_IMPL";
        if (key == 10) {
            result = "TRUE";
        } else {
            Log.e(TAG, "unsupported type of getData");
        }

        return result;
    }

    /**
     * Only logs; the context argument is not used.
     */
    public void initSDKWhenAppCreate(Context context) {
        Log.d(TAG, "init sdk when app create");
    }

    public void initWhenActivityCreate() {
        Log.d(TAG, "init sdk when activity create");

        // Passes U8SDK's context to HGDownloadSDK on activity create and destroy, so the download
        // SDK follows the activity lifecycle.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onCreate() {
                Log.d("HGDownloadSDK", "app create");
                HGDownloadSDK.getInstance().onCreate(U8SDK.getInstance().getContext());
            }
            @Override
            public void onDestroy() {
                Log.d("HGDownloadSDK", "app destroy");
                HGDownloadSDK.getInstance().onDestroy(U8SDK.getInstance().getContext());
            }
        });

        // The callback has two outcomes. Exit closes the app, and Result records the agreement in
        // the event log.
        UserProtocolNotice.getInstance().start(U8SDK.getInstance().getContext(), new NoticeResult() {
            @Override
            public void Exit() {
                // A Handler built with no looper binds to the calling thread's looper. Finishing
                // and exiting are therefore queued to run after this callback returns, not inside
                // it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity. System.exit(0) then ends the process.
                        U8SDK.getInstance().getContext().finishAffinity();
                        System.exit(0);
                    }
                });
            }


            @Override
            public void Result() {

                // With no SDK parameters, Result logs an error and returns, so no agreement event
                // is sent.
                SDKParams sdkParams = U8SDK.getInstance().getSDKParams();

                if(sdkParams == null){
                    Log.e(TAG, "EventLog params not found");
                    return;
                }

                el_AppId  = sdkParams.getString("EventLog_AppID_PR");
                el_RegionTag =  sdkParams.getString("EventLog_RegionTag_PR");
                // Logging is enabled before the parameter checks, so it stays on even when the
                // checks below end the method early.
                EventLog.enableLog(true);

                // A null or empty app id or region tag ends the method here and leaves eventLog as
                // it was.
                if(el_AppId == null || el_AppId.equalsIgnoreCase("")){return;}
                if(el_RegionTag == null || el_RegionTag.equalsIgnoreCase("")){return;}

                eventLog =  EventLog.getInstance(U8SDK.getInstance().getContext(), el_AppId,el_RegionTag);

                if(eventLog != null){
                    // Sends the agree-click event with null attributes.
                    eventLog.event("privacy_agreement_agree_button_click", null);
                }
            }
        });
    }

    /**
     * Codes 30 and 31 post their work to the main thread. Any other code only logs.
     */
    public void setData(int code, String paramJson) {
        if (code == 30) {
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload is parsed inside the Runnable, so malformed JSON is caught
                        // below and reported as a failure result. For example, {"token":"t"} has
                        // no env, so optString returns "" and protocolEnv keeps its previous
                        // value.
                        JSONObject object = new JSONObject(paramJson);
                        final String env = object.optString("env");
                        // A missing or empty env keeps the earlier protocolEnv, so one environment
                        // setting lasts across later calls.
                        if(env !=null  && !env.equalsIgnoreCase("")){
                            protocolEnv = env;
                        }
                        // The environment is set before showGameProtocol so that the dialog uses
                        // it. Code 31 repeats this step for the same reason.
                        SDKConst.UrlInfo.setEnvironment(protocolEnv);
                        String token = object.optString("token");
                        // A missing token becomes "" through optString and is passed on as is.
                        HGGameProtocol.getInstance().showGameProtocol(U8SDK.getInstance().getContext(), token, new HGGameProtocolCallback() {
                            @Override
                            public void OnProtocolStatus(String message) {
                                try {
                                    // The protocol message must be JSON object text. If it is not,
                                    // parsing throws and the catch below sends the failure result
                                    // instead.
                                    JSONObject messageObject = new JSONObject(message);
                                    //OK
                                    JSONObject jsonObject = new JSONObject();
                                    // Success result shape: {"code":7,"msg":<parsed protocol
                                    // message>}.
                                    jsonObject.put("code", PROTOCOL_CHECK);
                                    jsonObject.put("msg", messageObject);
                                    U8SDK.getInstance().onResult(54, jsonObject.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));

                                    // Failure result shape:
                                    // {"code":7,"msg":{"code":-1,"msg":{"errorCode":-1}}}.
                                    try {
                                        JSONObject errorCode = new JSONObject();
                                        errorCode.put("errorCode", -1);
                                        //FAIL
                                        JSONObject msg = new JSONObject();
                                        msg.put("code", -1);
                                        msg.put("msg", errorCode);
                                        //CHANNEL
                                        JSONObject result = new JSONObject();
                                        result.put("code", PROTOCOL_CHECK);
                                        result.put("msg", msg);
                                        U8SDK.getInstance().onResult(54, result.toString());
                                    } catch (JSONException inE) {
                                        Log.e(TAG, CommonUtil.parseExceptionInfo(inE));
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        // Catches payload parse errors and any exception thrown right away by
                        // showGameProtocol, and answers with the same failure shape the callback
                        // uses.
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                        try {
                            JSONObject errorCode = new JSONObject();
                            errorCode.put("errorCode", -1);
                            //FAIL
                            JSONObject msg = new JSONObject();
                            msg.put("code", -1);
                            msg.put("msg", errorCode);
                            //CHANNEL
                            JSONObject message = new JSONObject();
                            message.put("code", PROTOCOL_CHECK);
                            message.put("msg", msg);
                            U8SDK.getInstance().onResult(54, message.toString());
                        } catch (JSONException inE) {
                            Log.e(TAG, CommonUtil.parseExceptionInfo(inE));
                        }


                    }
                }
            });

        } else if (code == 31) {
            // Code 31 ignores paramJson. Failures here are only logged, and no onResult is sent.
            U8SDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SDKConst.UrlInfo.setEnvironment(protocolEnv);
                        HGGameProtocol.getInstance().showGameProtocolForChannel(U8SDK.getInstance().getContext());
                    }catch ( Exception e){
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    }
                }
            });
        } else {
            // Unknown codes are logged and otherwise ignored.
            Log.e(TAG, "unsupported type of setData");
        }
    }
}
