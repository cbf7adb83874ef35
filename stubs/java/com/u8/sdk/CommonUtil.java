/*
 * Stand-in of the channel-aggregation framework that loads these plug-ins (not served by any
 * registry). Only the members that the plug-ins and the example game call.
 */
package com.u8.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CommonUtil {

    /** The exception with its stack trace, as text for the log. */
    public static String parseExceptionInfo(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Flat data "key1=value1,key2=value2" (as in the SDK param EXT_CONFIGS) as a JSON object;
     * null for null input.
     */
    public static JSONObject parseFlatDataToJson(String data) {
        if (data == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (String pair : data.split(",")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                try {
                    json.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return json;
    }
}
