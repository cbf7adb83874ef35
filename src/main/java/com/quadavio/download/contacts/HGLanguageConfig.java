package com.quadavio.download.contacts;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * The language of the download notification (0 Chinese, 1 English; at init, the device's) and its
 * title per language. A title config is a JSON object from language type to title, e.g.
 * {"0":"游戏更新","1":"Game update"}.
 */
public class HGLanguageConfig {
    private static final String[] DEFAULT_TITLES = {"正在下载", "Downloading"};
    private static final HGLanguageConfig instance = new HGLanguageConfig();

    private int languageType = 0;
    private final String[] titles = DEFAULT_TITLES.clone();

    public static HGLanguageConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        languageType = locale != null && "zh".equals(locale.getLanguage()) ? 0 : 1;
    }

    /** 0, or -110 for a language there is no title for. */
    public synchronized int setLanguageType(int languageType) {
        if (languageType < 0 || languageType >= titles.length) {
            return -110;
        }
        this.languageType = languageType;
        return 0;
    }

    /** 0, -108 for an empty config, -109 for one that is not a JSON object of known languages. */
    public synchronized int setNotificationTitle(String titleConfig) {
        if (TextUtils.isEmpty(titleConfig)) {
            return -108;
        }
        String[] newTitles = titles.clone();
        try {
            JSONObject config = new JSONObject(titleConfig);
            for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
                String key = keys.next();
                int type = Integer.parseInt(key);
                newTitles[type] = config.getString(key);
            }
        } catch (JSONException | RuntimeException e) {
            return -109;
        }
        System.arraycopy(newTitles, 0, titles, 0, titles.length);
        return 0;
    }

    public synchronized String getNotificationTitle() {
        return titles[languageType];
    }
}
