/*
 * Reads a JSON config asset once, when the object is built, and offers two parts of it: an
 * InitConfig built from the init section, and the raw params section. Both getters return null if
 * there was no Context, the asset could not be read, or it was not valid JSON.
 */
package com.quadavio.eventlog.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.quadavio.eventlog.InitConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigWithFile {
    /**
     * Holds the parsed asset. It stays null when reading or parsing fails, and both getters treat
     * null as meaning there is no config.
     */
    private JSONObject jsonObject;
    private InitConfig initConfig;

    public GetConfigWithFile(Context context) {
        if (context != null) {
            AssetManager mgr = context.getAssets();
            try (InputStream in = mgr.open(SDKContact.EVENT_LOG_CONFIG);
                 BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line).append('\n');
                }
                jsonObject = new JSONObject(sb.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public InitConfig getInitConfig() {
        if (jsonObject != null) {
            initConfig = new InitConfig();
            try {
                JSONObject initJson = jsonObject.getJSONObject(SDKContact.INIT_CONFIG);
                // Each flag is set only when its key is present, so a missing key leaves
                // InitConfig's own default. The optBoolean fallback applies only when the key is
                // present but its value cannot be read as a boolean.
                if (initJson.has(SDKContact.ENABLE_GRAPHIC_INFO))
                    initConfig.setEnableGraphicInfo(initJson.optBoolean(SDKContact.ENABLE_GRAPHIC_INFO, true));

                if (initJson.has(SDKContact.ENABLE_RISK_CONTROL)) {
                    initConfig.setEnableRiskControl(initJson.optBoolean(SDKContact.ENABLE_RISK_CONTROL, false));
                }
                return initConfig;
            } catch (JSONException e) {
                return null;
            }
        } else return null;
    }

    public JSONObject getParamsJson() {
        if (jsonObject != null && jsonObject.has(SDKContact.PARAMS_CONFIG))
            return jsonObject.optJSONObject(SDKContact.PARAMS_CONFIG);
        return null;
    }
}
