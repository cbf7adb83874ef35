package com.quadavio.download.contacts;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The files of an update package, as HGUpdateFiles reads them. In the second form each entry also
 * may have "version": the app version from which the installed app already holds that file.
 */
public class HGTotalFiles extends HGUpdateFiles {
    public final Map<String, Integer> versions = new HashMap<>();

    HGTotalFiles(List<HGDownloadFile> files) {
        super(files);
    }

    public static HGTotalFiles byJson(String json) {
        try {
            return new HGTotalFiles(files(new JSONArray(json)));
        } catch (JSONException e) {
            return null;
        }
    }

    public static HGTotalFiles byJsonV2(String json) {
        try {
            JSONArray array = new JSONArray(json);
            HGTotalFiles totalFiles = new HGTotalFiles(files(array));
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).has("version")) {
                    totalFiles.versions.put(array.getJSONObject(i).getString("path"), array.getJSONObject(i).getInt("version"));
                }
            }
            return totalFiles;
        } catch (JSONException e) {
            return null;
        }
    }
}
