/*
 * Connects the TP2Sdk security component to the U8SDK host. At app creation it registers a report
 * receiver and starts TP2Sdk with the MTP_AppID and MTP_AppKey params. At activity creation it
 * forwards pause and resume, and on login it passes the player's ids, but only in the prod
 * environment. Reports that TP2Sdk publishes are decoded, wrapped as JSON and handed to
 * U8SDK.onResult. Registration and initEx happen only in initSDKWhenAppCreate, and all state lives
 * in one lazily created instance.
 */
package com.hg.sdk;

import android.util.Log;

import com.tencent.tersafe2.TP2Sdk;
import com.tencent.tp.TssInfoPublisher;
import com.u8.sdk.ActivityCallbackAdapter;
import com.u8.sdk.CommonUtil;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;

public class MTPSDK {
    /**
     * Created lazily by getInstance and then shared, so appID, appKey and the registered receiver
     * last for the whole process.
     */
    private static MTPSDK instance;

    private static final String TAG = "HG_MTP";
    private static final int UPLOAD_MTP = 1;

    private MyTssInfoReceiver mTssInfoReceiver; //MTP回调
    private String appID = "";
    private String appKey = "";

    public static MTPSDK getInstance(){
        if(instance == null){
            instance = new MTPSDK();
        }
        return instance;
    }

    /**
     * Only key 2 is answered; any other key is logged and returns "NOT_IMPL". For key 2 with
     * detection on, the result is {"code":0,"msg":"MTP included"}; otherwise the code is 1. Null
     * comes back only if building the JSON throws.
     */
    public String getData(int key, String extra){
        String result = "NOT_IMPL";
        switch (key) {
            case 2:
                int code = 0;
                String tips = "";

                if (U8SDK.getInstance().isUseU8Detection()) {
                    tips = "MTP included";//MTP已接入
                } else {
                    code = 1;
                    tips = "MTP NOT included";//MTP 未接入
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

    public void initSDKWhenAppCreate(){
        Log.d(TAG, "init sdk when app create");
        try{
            if (mTssInfoReceiver == null) {
                mTssInfoReceiver = new MyTssInfoReceiver();
                TP2Sdk.registTssInfoReceiver(mTssInfoReceiver);
            }

            SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
            // Without params the receiver stays registered, but TP2Sdk is never initialized.
            if (sdkParams == null) {
                Log.e(TAG, "mtp params not found");
                return;
            }

            // A non-numeric or empty MTP_AppID makes Integer.valueOf throw at initEx. The
            // exception is caught and printed, so enableGameChannel has run but initEx has not.
            appID = sdkParams.getString("MTP_AppID");
            appKey = sdkParams.getString("MTP_AppKey");

            TP2Sdk.enableGameChannel();
            TP2Sdk.initEx(Integer.valueOf(appID), appKey);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void initWhenActivityCreate(){
        U8SDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
            @Override
            public void onPause() {
                TP2Sdk.onAppPause(); // app进入后台时
            }

            @Override
            public void onResume(){
                TP2Sdk.onAppResume(); // app返回前台时
            }
        });
    }

    public void onUserLogin(int serverId, int roleLevel, String openId, String roleId){
        // The comparison ignores case, so "PROD" also counts. In any other environment, including
        // a null one, nothing is sent.
        boolean releaseFlag = "prod".equalsIgnoreCase(U8SDK.getInstance().getGlobalEnv());

        try{
            if(!releaseFlag){
                return;
            }

            if(openId == null || roleId == null){
                Log.e(TAG, "openId or roleId is NULL!");
                return;
            }

            TP2Sdk.onUserLogin(serverId, roleLevel, openId, roleId);//openId跟roleId
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Receives TP2Sdk reports. Types 1 and 2 are built the same way apart from the type field, and
     * every other type is dropped.
     */
    private class MyTssInfoReceiver implements TssInfoPublisher.TssInfoReceiver {

        @Override
        public void onReceive(int type, String info) {
            if (type == 1) {
                String decoded = TP2Sdk.decTssInfo(info);
                // A null or "-1" result from decTssInfo is discarded without sending anything.
                if (decoded != null && !decoded.equals("-1")) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("type", 1);
                        data.put("info", decoded);

                        JSONObject jo = new JSONObject();
                        jo.put("code", UPLOAD_MTP);
                        jo.put("msg",data);

                        // For type 1 the payload is {"code":1,"msg":{"type":1,"info":<decoded>}},
                        // passed as a string with result code 54.
                        U8SDK.getInstance().onResult(54, jo.toString());
                    } catch (Exception e) {
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    }
                }
            } else if (type == 2) {
                String decoded = TP2Sdk.decTssInfo(info);
                if (decoded != null && !decoded.equals("-1")) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("type", 2);
                        data.put("info", decoded);

                        JSONObject jo = new JSONObject();
                        jo.put("code", UPLOAD_MTP);
                        jo.put("msg",data);

                        U8SDK.getInstance().onResult(54, jo.toString());
                    } catch (Exception e) {
                        Log.e(TAG, CommonUtil.parseExceptionInfo(e));
                    }
                }
            }
        }
    }
}
