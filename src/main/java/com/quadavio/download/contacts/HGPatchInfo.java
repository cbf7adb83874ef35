package com.quadavio.download.contacts;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * The patches of an update package, as HGUpdateFiles reads them, each with "base": the path of the
 * file it patches; its md5 is that of the patched file.
 */
public class HGPatchInfo extends HGUpdateFiles {

    HGPatchInfo(List<HGDownloadFile> files) {
        super(files);
    }

    public static HGPatchInfo byJson(String json) {
        try {
            return new HGPatchInfo(files(new JSONArray(json)));
        } catch (JSONException e) {
            return null;
        }
    }
}
