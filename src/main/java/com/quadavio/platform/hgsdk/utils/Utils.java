/*
 * Static helpers for the login SDK's pages. Several calls pass straight to the agreement SDK's
 * Util, and the rest check a phone number, format a relative login time, greet the user and add
 * dialog fragments to an Activity. Each fragment opener builds its fragment, sets its arguments or
 * callback, and ends in showAndroidPackageFragment. That method only logs when the context is not
 * an Activity. PreferencesTools wraps one private SharedPreferences file named by NAME.
 */
package com.quadavio.platform.hgsdk.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKAppPayFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKOneLoginFragment;
import com.quadavio.platform.hgsdk.utils.log.ULog;
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;
import com.quadavio.platform.hguseragreement.commom.utils.Util;

public class Utils {

    private static final String TAG = "Utils";

    public static int sp2Pixel(Context context, float spValue) {
        return Util.sp2Pixel(context, spValue);
    }

    public static Util.ResponseData getResponseFromJson(String jsonStr) {
        return Util.getResponseFromJson(jsonStr);
    }

    /**
     * True when the click may run: more than 500 ms since the previous call.
     */
    public static boolean isClickAllowed() {
        return Util.isClickAllowed();
    }

    /**
     * An 11-digit number starting with 1.
     */
    public static boolean isPhoneAccount(String account) {
        // matches() needs the whole string to fit, so a 1 followed by ten digits passes, while 10
        // or 12 digits or a leading + fail; null returns false.
        return account != null && account.matches("1\\d{10}");
    }

    /**
     * How long ago loginTime (milliseconds as text) was: just now, minutes, hours or days.
     */
    public static String countLoginTime(Context context, String loginTime) {
        long minutes;
        try {
            // Integer division truncates: 119 000 ms ago gives 1 minute and 3 599 999 ms gives 59.
            // A null or non-numeric loginTime makes parseLong throw NumberFormatException, which
            // returns "". A time in the future gives a negative count, which takes the just-now
            // branch.
            minutes = (System.currentTimeMillis() - Long.parseLong(loginTime)) / 60000;
        } catch (NumberFormatException e) {
            return "";
        }
        if (minutes < 1) {
            return HGResource.getString(context, "hg_platform_just_now");
        } else if (minutes < 60) {
            return String.format(HGResource.getString(context, "hg_platform_minutes_ago"), minutes);
        } else if (minutes < 24 * 60) {
            return String.format(HGResource.getString(context, "hg_platform_hours_ago"), minutes / 60);
        }
        return String.format(HGResource.getString(context, "hg_platform_days_ago"), minutes / (24 * 60));
    }

    /**
     * Adds the dialog fragment to the Activity's fragment manager, allowing state loss.
     */
    public static void showAndroidPackageFragment(Context context, DialogFragment fragment, String tag) {
        // Fragments need an Activity's fragment manager, so any other context, such as the
        // application context, is refused with a log line and nothing is shown.
        if (!(context instanceof Activity)) {
            ULog.e(TAG, "showAndroidPackageFragment(): no Activity for " + tag);
            return;
        }
        ((Activity) context).getFragmentManager().beginTransaction().add(fragment, tag).commitAllowingStateLoss();
    }

    /**
     * As showAndroidPackageFragment, as a dialog without a title.
     */
    public static void showAndroidPackageFragmentWithStyle(Context context, DialogFragment fragment, String tag) {
        // The style is set before the fragment is added, because DialogFragment reads it when it
        // creates its dialog.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        showAndroidPackageFragment(context, fragment, tag);
    }

    public static void showOneLoginFragment(Activity activity, boolean hasReturn, HGSDKFragmentResultCallback callback) {
        HGSDKOneLoginFragment fragment = new HGSDKOneLoginFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("has_return", hasReturn);
        fragment.setArguments(bundle);
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(activity, fragment, "one_login_fragment");
    }

    public static void showAgreementUpdate(Activity activity, AgreementUpdateFragment.OnClickListener listener) {
        AgreementUpdateFragment fragment = new AgreementUpdateFragment();
        fragment.setOnClickListener(listener);
        showAndroidPackageFragment(activity, fragment, "agreement_update_fragment");
    }

    public static void showAppPayFragment(Activity activity, HGSDKFragmentResultCallback callback) {
        HGSDKAppPayFragment fragment = new HGSDKAppPayFragment();
        fragment.setFragmentCallback(callback);
        showAndroidPackageFragment(activity, fragment, "app_pay_fragment");
    }

    /**
     * Greets the user who just logged in, with the phone number masked.
     */
    public static void showWelcomeView(Activity activity) {
        String phone = UserConfig.getInstance().getUserInfo().phone;
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }
        // Only an 11-digit number is masked, keeping the first three and last four digits, so
        // 12345678901 becomes 123****8901; any other length is shown unchanged.
        String masked = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        ToastManager.show(activity, String.format(HGResource.getString(activity, "hg_platform_welcome_back"), masked));
    }

    /**
     * The SDK's own preferences.
     */
    public static class PreferencesTools {
        private static final String NAME = "hg_sdk_preferences";

        private static SharedPreferences get(Context context) {
            return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        public static String getString(Context context, String key) {
            // A missing key reads as "", so callers can't tell an absent key from a stored empty
            // value.
            return get(context).getString(key, "");
        }

        /**
         * apply() writes to disk in the background, and the new value can be read at once through
         * the same preferences in this process.
         */
        public static void addString(Context context, String key, String value) {
            get(context).edit().putString(key, value).apply();
        }

        public static void remove(Context context, String key) {
            get(context).edit().remove(key).apply();
        }
    }
}
