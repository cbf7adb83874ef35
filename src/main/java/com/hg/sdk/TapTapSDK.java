/*
 * Sends the player to the game's TapTap page for updates when the configured sub-channel is the
 * TapTap one. initSDKWhenAppCreate copies TapTap_AppID and TapTap_PackageName from the U8SDK
 * params into the shared instance. Later, getData key 1 checks the sub-channel in EXT_CONFIGS and,
 * on a match, calls taptapUpdate with the U8SDK context. taptapUpdate opens the TapTap app when it
 * is installed and the web page otherwise. Both targets are built from appID, which stays empty
 * unless the app-create step found params.
 */
package com.hg.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.u8.sdk.CommonUtil;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;

public class TapTapSDK {
    private static TapTapSDK instance;

    private static final String TAG = "HG_TAPTAP_UPDATE";

    private String appID = "";
    private String packageName = "";

    /**
     * A single lazily created instance is shared by TapTapProxyApplication and TapTapUpdate, which
     * is how the appID set at app creation reaches later update calls.
     */
    public static TapTapSDK getInstance(){
        if(instance == null){
            instance = new TapTapSDK();
        }
        return instance;
    }

    /**
     * Result codes: -1 ("configs not found") when the params or parsed configs are missing, 0 when
     * the update was launched, 1 for another sub-channel, and 2 when reading the configs throws.
     * Code 2 covers, for instance, a missing subChannel key, since JSONObject.getString throws
     * then. Example: subChannel "308" yields {"code":0,"msg":""}. Any other key returns
     * "NOT_IMPL".
     */
    public String getData(int key, String extra){
        String result = "NOT_IMPL";
        switch (key) {
            case 1://taptap update
                int code = -1;
                String tips = "configs not found";//未找到扩展数据

                SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                if (sdkParams != null) {
                    try{
                        //获取扩展数据
                        String extConfigs = sdkParams.getString("EXT_CONFIGS");
                        JSONObject configs = CommonUtil.parseFlatDataToJson(extConfigs);
                        if (configs != null) {
                            String subChannel = configs.getString("subChannel");

                            // Case-insensitive match; taptapUpdate starts before the JSON result
                            // is built and returned.
                            if (subChannel != null && subChannel.equalsIgnoreCase("308")) {//能力包：taptap渠道
                                Log.d(TAG, "DEPLOY TapTap update");//开启TapTap更新
                                code = 0;
                                tips = "";

                                //update task
                                taptapUpdate(U8SDK.getInstance().getContext());
                            } else {
                                Log.e(TAG, "NOT subchannel of TapTap");
                                code = 1;
                                tips = "unsupported subchannel";//不支持的子渠道
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        code = 2;
                        tips = "unknown error";//未知错误
                    }
                }

                try {
                    JSONObject jo = new JSONObject();
                    jo.put("code",code);
                    jo.put("msg",tips);
                    result = jo.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                break;

            default:
                Log.e(TAG, "unsupported type of getData");
                break;
        }
        return result;
    }

    /**
     * Failures are caught and printed; both fields keep their empty defaults when the params are
     * absent.
     */
    public void initSDKWhenAppCreate(){
        Log.d(TAG, "init sdk when app create");
        try{
            SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
            if (sdkParams == null) {
                Log.e(TAG, "taptap update params not found");
                return;
            }

            appID = sdkParams.getString("TapTap_AppID");
            packageName = sdkParams.getString("TapTap_PackageName");

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initWhenActivityCreate(){}

    /**
     * 检测TapTap是否已安装
     */
    public boolean isTapTapInstalled(Activity context){
        boolean installed = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.taptap", 0);

                if (packageInfo != null) {
                    Log.d(TAG, "TapTap installed");//检测到TapTap
                    installed = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "taptap check failed with context is null");//TapTap更新检测失败，上下文为空
        }
        return installed;
    }

    /**
     * TapTap 更新 API
     */
    public void taptapUpdate(Activity activity) {
        if (activity != null) {
            //如果检测到 TapTap 已安装，就拉起 TapTap 的更新页面
            if (isTapTapInstalled(activity)) {
                try {
                    // Both branches add FLAG_ACTIVITY_NEW_TASK and catch any start failure, so a
                    // missing handler for the URI only prints a stack trace.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Deep link carrying appID as app_id and source=outer|update.
                    intent.setData(Uri.parse("taptap://taptap.com/app?app_id=" + appID + "&source=outer|update"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //未安装 TapTap 时，打开网页版游戏页面
                try {
                    // Fallback web page for the same appID when the app is not installed.
                    Uri uri = Uri.parse("https://www.taptap.com/app/" + appID); // this is the android app URI on TapTap
                    Intent intent= new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.e(TAG, "taptap update failed with context is null");//TapTap更新失败，上下文为空
        }

    }
}
