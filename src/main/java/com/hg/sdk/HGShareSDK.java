/*
 * Wraps HGShare image sharing behind setData code 35. The first such call starts HGShare
 * initialization with the global env and a fixed list of channels. Payloads that arrive while
 * HGShare is not yet initialized are queued in cacheList. They are replayed after a successful
 * init, or dropped after a failed one once a failure result has been sent. Each share parses
 * imgPath and extraData on the main thread, turns HGShare's status into a result JSON tagged
 * SHARE_RESULT, and sends it through onResult(54, ...). initWhenActivityCreate forwards activity
 * results and permission results to HGShare.
 */
package com.hg.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quadavio.platform.sharesdk.HGShare;
import com.quadavio.platform.sharesdk.HGShareCallback;
import com.quadavio.platform.sharesdk.HGShareInitCallback;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.CommonUtil;
import com.u8.sdk.U8SDK;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An wrapper of HGShare
 */
public class HGShareSDK {

    private static final String TAG = "HG_Share";
    /**
     * Outer "code" value of every share and init result this class sends.
     */
    private static final int SHARE_RESULT = 8;

    /**
     * Set as soon as an init is requested, so initSDK is not called again while one is pending or
     * done. Only an error status resets it, which lets a later code-35 call retry. A busy status
     * leaves it true.
     */
    private boolean isInited = false;
    /**
     * Holds raw code-35 payloads, in arrival order, until initialization succeeds or fails.
     */
    private ArrayList<String> cacheList = new ArrayList<>();

    private static HGShareSDK instance = null;

    public static HGShareSDK getInstance() {
        if (null == instance) {
            instance = new HGShareSDK();
        }

        return instance;
    }

    /**
     * Sends one result, {"code":8,"msg":{"code":2,"msg":{"errorCode":0}}}, however many payloads
     * are queued. All queued payloads are then dropped without being shared.
     */
    private void notifyInitFailure() {
        try {
            // init, result is { "code" = ${SHARE_RESULT}, "msg" = { "code" = ${CODE}, "msg" = { "errorCode" = ${ERROR_CODE} } } }.
            JSONObject errorCode = new JSONObject();
            errorCode.put("errorCode", 0);
            JSONObject msg = new JSONObject();
            msg.put("code", 2);
            msg.put("msg", errorCode);
            JSONObject result = new JSONObject();
            result.put("code", SHARE_RESULT);
            result.put("msg", msg);
            U8SDK.getInstance().onResult(54, result.toString());
        } catch (JSONException e) {
            Log.e(TAG, CommonUtil.parseExceptionInfo(e));
        }

        cacheList.clear();
    }

    /**
     * Replays the queued payloads in order. Each call to shareImg posts its own task to the main
     * thread.
     */
    private void notifyInitSuccess() {
        for (String item : cacheList) {
            Log.d(TAG, "Load cache share img as:" + item);
            shareImg(item);
        }

        // The queue is cleared after the loop so that a later success cannot share the same
        // payloads again.
        cacheList.clear();
    }

    private void shareImg(final String paramJson) {
        // Execute on main thread
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject(paramJson);
                    // Both imgPath and extraData are required. If either is missing, getString
                    // throws and the catch below reports errorCode -1.
                    final String imgPath = data.getString("imgPath");
                    final String extraData = data.getString("extraData");
                    HGShareData shareData = new HGShareData().setImgPath(imgPath);
                    // share
                    HGShare.getInstance().shareImg(U8SDK.getInstance().getContext(), shareData, extraData, new HGShareCallback() {
                        @Override
                        public void result(int status) {
                            int code;
                            // Status 0 sends {"code":8,"msg":{"code":0}}. Status 1 sends the same
                            // shape with code 1.
                            if (status == 0) {
                                // success
                                // share, result is { "code" = ${SHARE_RESULT}, "msg" = { "code" = ${SUCCESS} } }.
                                try {
                                    JSONObject msg = new JSONObject();
                                    msg.put("code", 0);
                                    JSONObject result = new JSONObject();
                                    result.put("code", SHARE_RESULT);
                                    result.put("msg", msg);
                                    U8SDK.getInstance().onResult(54, result.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            } else if (status == 1) {
                                // cancel
                                // share, result is { "code" = ${SHARE_RESULT}, "msg" = { "code" = ${CANCEL} } }.
                                try {
                                    JSONObject msg = new JSONObject();
                                    msg.put("code", 1);
                                    JSONObject result = new JSONObject();
                                    result.put("code", SHARE_RESULT);
                                    result.put("msg", msg);
                                    U8SDK.getInstance().onResult(54, result.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            } else {
                                // fail
                                // share, result is { "code" = ${SHARE_RESULT}, "msg" = { "code" = ${CODE}, "msg" = { "errorCode" = ${ERROR_CODE} } } }.
                                switch (status) {
                                    case 2:
                                        code = 3;
                                        break;
                                    case 3:
                                        code = 4;
                                        break;
                                    case 4:
                                        code = 0;
                                        break;
                                    case 5:
                                        code = 2;
                                        break;
                                    case 6:
                                        code = 1;
                                        break;
                                    default:
                                        code = -1;
                                }

                                try {
                                    JSONObject errorCode = new JSONObject();
                                    errorCode.put("errorCode", code);
                                    JSONObject msg = new JSONObject();
                                    msg.put("code", 2);
                                    msg.put("msg", errorCode);
                                    JSONObject result = new JSONObject();
                                    result.put("code", SHARE_RESULT);
                                    result.put("msg", msg);
                                    U8SDK.getInstance().onResult(54, result.toString());
                                } catch (JSONException e) {
                                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // Parse errors and any exception thrown right away by HGShare.shareImg get the
                    // failure shape with errorCode -1.
                    Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    try {
                        JSONObject errorCode = new JSONObject();
                        errorCode.put("errorCode", -1);
                        JSONObject msg = new JSONObject();
                        msg.put("code", 2);
                        msg.put("msg", errorCode);
                        JSONObject result = new JSONObject();
                        result.put("code", SHARE_RESULT);
                        result.put("msg", msg);
                        U8SDK.getInstance().onResult(54, result.toString());
                    } catch (JSONException e1) {
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e1));
                    }
                }
            }
        });
    }

    /**
     * Always returns "NOT_IMPL".
     */
    public String getData(int key, String extension) {
        return "NOT_IMPL";
    }

    public void initSDKWhenAppCreate(Context context) {
        Log.d(TAG, "init sdk when app create");

    }

    public void initWhenActivityCreate() {
        Log.d(TAG, "init sdk when activity create");

        // forward activity onResult & onRequestPermissionResult to HGShare.
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                HGShare.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                HGShare.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
            }
        });
    }

    public void setData(int code, final String paramJson) {
        if (code == 35) {
            // The global env is passed to initSDK together with the seven fixed share channels
            // below.
            String env = U8SDK.getInstance().getGlobalEnv();
            ArrayList<String> channels = new ArrayList<>();
            channels.add("skLand");
            channels.add("bilibili");
            channels.add("taptap");
            channels.add("douyin");
            channels.add("weibo");
            channels.add("weChat");
            channels.add("qq");

            if (!isInited) {
                // init only once
                isInited = true;
                HGShare.getInstance().initSDK(U8SDK.getInstance().getContext(), env, channels, new HGShareInitCallback() {
                    @Override
                    public void result(int status) {
                        // On status 0 the queue is shared. On status 1 nothing happens, so queued
                        // payloads wait for a later success or failure. Any other status clears
                        // isInited and sends the init failure result.
                        if (status == 0) {
                            // suc
                            notifyInitSuccess();
                        } else if (status == 1) {
                            // busy
                            // dont't set isInited
                        } else {
                            // error
                            isInited = false;
                            notifyInitFailure();
                        }
                    }
                });
            }

            // Uses HGShare's own init status, not isInited. A payload that arrives while init is
            // still pending is therefore queued rather than shared.
            if (HGShare.getInstance().getInitStatus()) {
                // It has been inited.
                Log.d(TAG, "SDK has been inited");
                shareImg(paramJson);
            } else {
                // cache, the paramJson, i.e., data's json object, will be shared after initing to make sure it is inited.
                cacheList.add(paramJson);
            }
        } else {
            Log.e(TAG, "unsupported type of setData");
        }
    }
}
