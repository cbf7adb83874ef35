package com.quadavio.download.contacts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The game's files for an update: a JSON array of {"fileId", "url", "size", "md5", "path"}, a
 * file's url taken relative to the task's encryptSkipCode.
 */
public class HGUpdateFiles {
    public final List<HGDownloadFile> files;
    public final boolean hasRepeatName;

    HGUpdateFiles(List<HGDownloadFile> files) {
        this.files = files;
        Set<String> names = new HashSet<>();
        boolean repeat = false;
        for (HGDownloadFile file : files) {
            repeat |= !names.add(file.path);
        }
        hasRepeatName = repeat;
    }

    /** null when the text is not such an array. */
    public static HGUpdateFiles byJson(String json) {
        try {
            return new HGUpdateFiles(files(new JSONArray(json)));
        } catch (JSONException e) {
            return null;
        }
    }

    static List<HGDownloadFile> files(JSONArray array) throws JSONException {
        List<HGDownloadFile> files = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            HGDownloadFile file = new HGDownloadFile(entry.getString("url"), entry.getLong("size"), entry.getInt("fileId"), entry.getString("path"));
            file.md5 = entry.getString("md5");
            file.base = entry.optString("base", null);
            files.add(file);
        }
        return files;
    }
}
