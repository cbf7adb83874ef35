/*
 * Keeps one process-wide signed-in state (token and basic info) and a persisted list of cached
 * accounts. Each mutation of the cache rewrites the whole list as a JSON array string into the
 * preferences under one key, and load rebuilds the in-memory list from that string. Logging out
 * clears the session and the auto-login flag but leaves the cached accounts in place.
 */
package com.quadavio.platform.hgsdk.contants;

import android.content.Context;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user (token and basic info) and the accounts cached on this device for quick
 * login, newest first. The cache and the auto-login flag are kept in the SDK's preferences.
 */
public class UserConfig {

    private static final String TAG = "UserConfig";
    private static final String CACHE_USERS = "hg_cache_users";
    private static final String AUTO_LOGIN = "hg_auto_login";

    /**
     * An eager singleton; the cache stays empty until load is called with a Context.
     */
    private static final UserConfig sInstance = new UserConfig();

    public static UserConfig getInstance() {
        return sInstance;
    }

    /**
     * Never null, because setToken maps null to "".
     */
    private String token = "";
    private UserInfo userInfo = new UserInfo();
    /**
     * Final and ordered newest first; index 0 holds the most recent login.
     */
    private final List<CacheUserInfo> cacheUserInfos = new ArrayList<>();

    public static class UserInfo {
        public String phone = "";
        public boolean isMinor;
        /**
         * Defaults to true, so an empty UserInfo (after logout, or before any basic info arrives)
         * counts as having the latest agreement.
         */
        public boolean isLatestUserAgreement = true;
    }

    public static class CacheUserInfo {
        public String phone;
        public String token;
        // System.currentTimeMillis() of the last login, or "--:--:--" when the game handed the
        // account over (setData 1001).
        public String loginTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    /**
     * Returns the current object; setUserInfo swaps in a new one instead of changing it, so a
     * reference held by a caller keeps its old values.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Takes the basic info the server answered: phone, isMinor, isLatestUserAgreement.
     */
    public void setUserInfo(JSONObject data) {
        UserInfo info = new UserInfo();
        // A missing key gives "" for phone and false for isMinor.
        info.phone = data.optString("phone");
        info.isMinor = data.optBoolean("isMinor");
        // The explicit default keeps a missing key consistent with the field's initial value of
        // true.
        info.isLatestUserAgreement = data.optBoolean("isLatestUserAgreement", true);
        userInfo = info;
    }

    public void logout(Context context) {
        token = "";
        userInfo = new UserInfo();
        // Writes "false" to the preferences, so the next isAutoLogin returns false even after a
        // restart.
        setIsAutoLogin(context, false);
    }

    /**
     * Returns the live list; changing it directly skips save, and the change is lost on the next
     * load.
     */
    public List<CacheUserInfo> getCacheUserInfos() {
        return cacheUserInfos;
    }

    /**
     * Reads the cached accounts from the preferences; a broken entry leaves the cache empty.
     */
    public void load(Context context) {
        // Clearing first means repeated calls replace the list instead of appending duplicates.
        cacheUserInfos.clear();
        String saved = Utils.PreferencesTools.getString(context, CACHE_USERS);
        if (TextUtils.isEmpty(saved)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                // getString throws on any missing key, which sends control to the catch block and
                // drops every entry, including those already read.
                JSONObject item = array.getJSONObject(i);
                CacheUserInfo info = new CacheUserInfo();
                info.phone = item.getString("phone");
                info.token = item.getString("token");
                info.loginTime = item.getString("loginTime");
                cacheUserInfos.add(info);
            }
        } catch (JSONException e) {
            ULog.e(TAG, "load(): error", e);
            cacheUserInfos.clear();
        }
    }

    /**
     * Puts the account first, replacing an older entry with the same phone.
     */
    public void addUserCache(Context context, String phone, String token, String loginTime) {
        // Removing first keeps phones unique; for example, with [p1, p2], adding p2 gives [p2
        // (new), p1]. This path writes the preferences twice, once here and once at the end.
        removeUserCacheByPhone(context, phone);
        CacheUserInfo info = new CacheUserInfo();
        info.phone = phone;
        info.token = token;
        info.loginTime = loginTime;
        cacheUserInfos.add(0, info);
        save(context);
    }

    public void removeUserCacheByPhone(Context context, String phone) {
        // Iterating backwards means a removal does not shift the entries that are still to be
        // checked.
        for (int i = cacheUserInfos.size() - 1; i >= 0; i--) {
            if (cacheUserInfos.get(i).phone.equals(phone)) {
                cacheUserInfos.remove(i);
            }
        }
        save(context);
    }

    /**
     * Removes every entry whose token matches, then saves even if nothing was removed; reason is
     * only logged.
     */
    public void removeUserCacheByToken(Context context, String token, String reason) {
        ULog.i(TAG, "removeUserCacheByToken: " + reason);
        for (int i = cacheUserInfos.size() - 1; i >= 0; i--) {
            if (cacheUserInfos.get(i).token.equals(token)) {
                cacheUserInfos.remove(i);
            }
        }
        save(context);
    }

    private void save(Context context) {
        JSONArray array = new JSONArray();
        try {
            for (CacheUserInfo info : cacheUserInfos) {
                JSONObject item = new JSONObject();
                item.put("phone", info.phone);
                item.put("token", info.token);
                item.put("loginTime", info.loginTime);
                array.put(item);
            }
        } catch (JSONException e) {
            ULog.e(TAG, "save(): error", e);
        }
        // Runs even after a JSON error, and in that case stores whatever entries were built before
        // the failure.
        Utils.PreferencesTools.addString(context, CACHE_USERS, array.toString());
    }

    public void setIsAutoLogin(Context context, boolean isAutoLogin) {
        // Stored as the string "true" or "false" under the same preferences helper used for the
        // cache.
        Utils.PreferencesTools.addString(context, AUTO_LOGIN, String.valueOf(isAutoLogin));
    }

    public boolean isAutoLogin(Context context) {
        // Any stored value other than "true" (case ignored), including a missing one, reads as
        // false.
        return Boolean.parseBoolean(Utils.PreferencesTools.getString(context, AUTO_LOGIN));
    }
}
