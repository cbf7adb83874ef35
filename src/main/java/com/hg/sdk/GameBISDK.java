/*
 * Sends game analytics events through EventLog. setData code 13 reads the app id and channel
 * parameters, choosing the stable-environment app id when the global env is "stable". It then
 * takes the app-wide EventLog, sends an app-start event, and passes the payload's fields on as a
 * device_info event. That event is sent at once when the payload carries a non-empty emulator_ver;
 * otherwise it waits for an asynchronous GPU lookup that adds the Vulkan and OpenGL versions.
 * Codes 9 and 10 send login events through the same eventLog. The remaining entry points only log
 * or do nothing.
 */
package com.hg.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.quadavio.eventlog.EventLog;
import com.quadavio.platform.hgvulkanapi.HGGetGPUVersion;
import com.quadavio.platform.hgvulkanapi.HGGetGPUVersionCallback;
import com.u8.sdk.CommonUtil;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GameBISDK {
    private static final String TAG = "HG_GameBI";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static GameBISDK instance = null;

    private String appId = "";
    private String channel1 = "";
    private String channel2 = "";
    /**
     * Read from the "U8_Channel" parameter and passed as the first channel argument of
     * appStartEvent.
     */
    private String eventLogChannel1 = "";

    /**
     * Assigned from EventLog.getAppInstance() in code 13. Every event method checks it for null
     * first.
     */
    private EventLog eventLog = null;

    public static GameBISDK getInstance() {
        if (null == instance) {
            instance = new GameBISDK();
        }

        return instance;
    }

    /**
     * Always returns "NOT_IMPL", whatever the key.
     */
    public String getData(int key, String extension) {
        return "NOT_IMPL";
    }

    /**
     * Copies the attributes into a new map and renames only the key graphicsName to graphics_name.
     * For example, {"graphicsName":"G","emulator_ver":"1"} becomes
     * {"graphics_name":"G","emulator_ver":"1"} and is sent at once.
     */
    private void submitVulkanData(Map<String, Object> attributes){
        try {
            Map<String, Object> eventBody = new HashMap<>();

            for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if ("graphicsName".equals(key)) {
                    eventBody.put("graphics_name", value);
                } else {
                    eventBody.put(key, value);
                }
            }

            // 已有emulator_ver时直接上报，不再获取GPU信息
            if(eventBody.containsKey("emulator_ver") && !TextUtils.isEmpty(String.valueOf(eventBody.get("emulator_ver")))){
                if(eventLog != null){
                    eventLog.event("device_info", eventBody);
                }
                return;
            }

            // 获取Vulkan信息
            HGGetGPUVersion.getInstance().getGpuInfo(U8SDK.getInstance().getContext(), new HGGetGPUVersionCallback() {
                @Override
                public void result(int status, HGGetGPUVersion.GPUInfo gpuInfo) {
                    Log.d(TAG, "get vulkan data result with #status=" + status);

                    // status is always recorded. The four version fields are added only when
                    // status is 0 and gpuInfo is non-null.
                    eventBody.put("status", status);
                    if(status == 0 && gpuInfo != null){
                        eventBody.put("vulkan_instance_ver", gpuInfo.instanceVersion);
                        eventBody.put("vulkan_api_ver", gpuInfo.gpuApiVersion);
                        eventBody.put("vulkan_driver_ver", gpuInfo.driverVersion);
                        eventBody.put("open_gl_ver", gpuInfo.openGlVersion);
                    }

                    // 发送事件数据
                    if(eventLog != null){
                        eventLog.event("device_info", eventBody);
                    }

                }
            });


        } catch (Exception e) {
            // Exceptions are printed to the stack trace and are not reported to the host.
            e.printStackTrace();
        }
    }

    public void initSDKWhenAppCreate() {
        Log.d(TAG, "init sdk when app create");

    }

    /**
     * Does nothing with either argument.
     */
    public void onEnterGame(String s, String s1) {

    }

    public void initWhenActivityCreate() {
        Log.d(TAG, "init sdk when activity create");
    }

    /**
     * Code 9 logs a user login and code 10 a character login. Code 13 sets up eventLog, so 9 and
     * 10 send nothing until 13 has succeeded.
     */
    public void setData(int code, String paramJson) {
        if (code == 9) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                // getString throws when userId is missing. The error is logged and no event is
                // sent.
                String userId = jsonObject.getString("userId");

                if(eventLog != null){
                    eventLog.userLoginEvent(userId, null);
                }

            } catch (Exception e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }

        } else if (code == 10) {
            try {
                JSONObject jsonObject = new JSONObject(paramJson);
                // Both roleId and serverId are required; if either is missing, nothing is sent.
                String roleId = jsonObject.getString("roleId");
                String serverId = jsonObject.getString("serverId");

                if(eventLog != null){
                    eventLog.characterLoginEvent(roleId, serverId, null);
                }

            } catch (Exception e) {
                Log.e(TAG, CommonUtil.parseExceptionInfo(e));
            }

        } else if (code == 13) {
            try {
                // Missing SDK parameters end code 13 before eventLog is assigned.
                SDKParams sdkParams = U8SDK.getInstance().getSDKParams();
                if (sdkParams == null) {
                    Log.e(TAG, "gameBI params not found");
                    return;
                }
                appId = sdkParams.getString("GameBI_AppID");

                // 如果是stable环境，读取另一套appid
                String gEnv = U8SDK.getInstance().getGlobalEnv();
                // Replaces the app id read just above when the global env equals "stable",
                // ignoring case.
                if ("stable".equalsIgnoreCase(gEnv)) {
                    appId = sdkParams.getString("GameBI_AppID_Stable");
                }

                channel1 = sdkParams.getString("GameBI_Channel1");
                channel2 = sdkParams.getString("GameBI_Channel2");
                eventLogChannel1 = sdkParams.getString("U8_Channel");

                // json解析
                Map<String, Object> eventBody = new HashMap<>();
                // Parsed before eventLog is assigned. Invalid JSON therefore leaves eventLog
                // unset, and later codes 9 and 10 send nothing.
                JSONObject jsonObject = new JSONObject(paramJson);
                // Each top-level key is copied with its raw value, which may be a nested
                // JSONObject or JSONArray.
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    eventBody.put(key, jsonObject.get(key));
                }

                // 初始化事件标准格式
                eventLog = EventLog.getAppInstance();

                if (eventLog != null) {
                    // Sends the app-start event with eventLogChannel1 and channel2. The
                    // device_info event is sent after it.
                    eventLog.appStartEvent(eventLogChannel1, channel2, true, null);
                }

                // vulkan数据
                submitVulkanData(eventBody);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.e(TAG, "unsupported type of setData");
        }
    }
}
