/*
 * Runs the share SDK as a process-wide singleton. initSDK reads the local config, builds the
 * platforms and reports through a callback posted to the main looper. shareImg adds the panel
 * fragment and stores the share. The panel then calls clickShare or closePanel, and both paths end
 * in finishShare, which removes the panel and answers the game's callback once. The open share
 * lives in shareActivity, shareData, shareExtraData and shareCallback, and a null shareCallback
 * means no share is open.
 */
package com.quadavio.platform.sharesdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.ReceivePermissionResult;
import com.quadavio.platform.sharesdk.fragment.BaseFragment;
import com.quadavio.platform.sharesdk.platform.BasePlatform;
import com.quadavio.platform.sharesdk.platform.Bilibili;
import com.quadavio.platform.sharesdk.platform.Douyin;
import com.quadavio.platform.sharesdk.platform.QQ;
import com.quadavio.platform.sharesdk.platform.SKLand;
import com.quadavio.platform.sharesdk.platform.SavePhoto;
import com.quadavio.platform.sharesdk.platform.TapTap;
import com.quadavio.platform.sharesdk.platform.WeChat;
import com.quadavio.platform.sharesdk.platform.Weibo;
import com.quadavio.platform.sharesdk.util.EventLogConfig;
import com.quadavio.platform.sharesdk.util.EventLogManager;
import com.quadavio.platform.sharesdk.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The share SDK: makes the platforms named in HGShareSDKConfig.json, shows the share panel and
 * hands a click to the platform behind it.
 */
public class HGShare {

    private static final String TAG = "HGSHARE";
    private static final String PANEL_TAG = "hg_share_panel";

    /**
     * INIT_NONE holds before the first init and after one that threw. INIT_RUNNING lasts until the
     * last pending channel reports, and INIT_DONE follows.
     */
    private static final int INIT_NONE = 0;
    private static final int INIT_RUNNING = 1;
    private static final int INIT_DONE = 2;

    private static HGShare instance = null;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<BasePlatform> platforms = new ArrayList<>();
    private int initStatus = INIT_NONE;
    /**
     * Counts the init steps still open: one for initSDK itself plus one for Weibo when it is
     * built. The init completes when the count reaches zero.
     */
    private int pendingInit;
    private EventLogManager eventLogManager;

    // The share in progress: its panel's Activity, data, the game's extra data and callback.
    private Activity shareActivity;
    private HGShareData shareData;
    private String shareExtraData;
    private HGShareCallback shareCallback;

    public static HGShare getInstance() {
        if (null == instance) {
            instance = new HGShare();
        }

        return instance;
    }

    /**
     * Makes each listed channel that has its keys in the config, and SavePhoto. Reports 0 once
     * every platform finished its init (Weibo's is asynchronous; a Weibo that fails is left out),
     * 1 while an init runs, 2 without a readable config, 3 without context or env, 4 when a
     * platform can't be made. The result comes on the main looper, after this call returned.
     */
    public void initSDK(Context context, String env, ArrayList<String> channels, final HGShareInitCallback initCallback) {
        // Every result is posted to the main looper, so initCallback runs later on the main
        // thread, even for the early returns below.
        final HGShareInitCallback callback = new HGShareInitCallback() {
            @Override
            public void result(final int code) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initCallback.result(code);
                    }
                });
            }
        };
        // A call while an init runs gets 1 and leaves that init alone; a call after INIT_DONE
        // starts over and rebuilds the platform list.
        if (initStatus == INIT_RUNNING) {
            callback.result(1);
            return;
        }
        if (context == null || TextUtils.isEmpty(env)) {
            callback.result(3);
            return;
        }
        // null when the config can't be read; the status is left as it was and 2 is reported.
        JSONObject config = Utils.readLocalConfigMapping(context);
        if (config == null) {
            callback.result(2);
            return;
        }
        initStatus = INIT_RUNNING;
        platforms.clear();
        // One for this method, released at its end, so a synchronous channel init can't finish early.
        pendingInit = 1;
        try {
            eventLogManager = new EventLogManager(context, new EventLogConfig(
                    opt(config, "eventLogAppId"), opt(config, "eventLogRegionTag"),
                    opt(config, "eventLogGameAppId"), opt(config, "eventLogGameRegionTag")), env);
            for (String channel : channels) {
                BasePlatform platform = createPlatform(context, channel, config, callback);
                if (platform != null) {
                    platforms.add(platform);
                }
            }
            // SavePhoto is added after the requested channels on every successful pass, even when
            // no channels were asked for.
            platforms.add(new SavePhoto());
        } catch (Exception e) {
            // Any exception from the event log or a platform constructor resets the status,
            // empties the list and reports 4.
            Log.e(TAG, "init failed: " + e);
            initStatus = INIT_NONE;
            platforms.clear();
            callback.result(4);
            return;
        }
        // Releases initSDK's own count. Without Weibo, pendingInit drops from 1 to 0 here and 0 is
        // reported. With Weibo still pending it drops from 2 to 1, and Weibo's callback finishes
        // the init.
        channelInitDone(callback);
    }

    private BasePlatform createPlatform(Context context, String channel, JSONObject config, final HGShareInitCallback callback) {
        switch (channel) {
            case "weChat":
                // A channel whose key is missing or JSON null is skipped and the init goes on.
                return opt(config, "weChatAppId") == null ? null : new WeChat(context, opt(config, "weChatAppId"));
            case "qq":
                return opt(config, "qqAppId") == null ? null : new QQ(context, opt(config, "qqAppId"));
            case "douyin":
                return opt(config, "douyinClientKey") == null ? null : new Douyin(context, opt(config, "douyinClientKey"));
            case "taptap":
                return opt(config, "taptapAppId") == null ? null : new TapTap(opt(config, "taptapAppId"));
            case "bilibili":
                if (opt(config, "bilibiliAppKey") == null || opt(config, "bilibiliAppSecret") == null) {
                    return null;
                }
                return new Bilibili(opt(config, "bilibiliAppKey"), opt(config, "bilibiliAppSecret"));
            case "skLand":
                // skLand needs no value from the config.
                return new SKLand(context);
            case "weibo":
                if (opt(config, "weiboAppKey") == null) {
                    return null;
                }
                // Counted before the Weibo is built, because its init callback could run before
                // the constructor returns.
                pendingInit++;
                // A one-element array lets the callback refer to the Weibo being built; weibo[0]
                // is set only when the constructor returns.
                final Weibo[] weibo = new Weibo[1];
                weibo[0] = new Weibo(context, opt(config, "weiboAppKey"), new HGShareChannelInitCallback() {
                    @Override
                    public void result(int code) {
                        if (code != 0) {
                            Log.e(TAG, "weibo init failed: " + code);
                            // A failed Weibo is dropped from the list but still counts down, so
                            // the init ends with 0 without it.
                            platforms.remove(weibo[0]);
                        }
                        channelInitDone(callback);
                    }
                });
                return weibo[0];
            default:
                Log.e(TAG, "unknown channel " + channel);
                // An unknown channel name is logged and skipped; the init continues.
                return null;
        }
    }

    private void channelInitDone(HGShareInitCallback callback) {
        // With one Weibo the count is 2 after the loop, 1 after initSDK releases its step, and 0
        // when Weibo reports, so INIT_DONE is set and 0 is reported exactly once.
        if (--pendingInit == 0) {
            initStatus = INIT_DONE;
            callback.result(0);
        }
    }

    private static String opt(JSONObject config, String key) {
        // isNull() is true both for a missing key and for JSON null, so both give null; any other
        // value, a number included, comes back as its string form.
        return config.isNull(key) ? null : config.optString(key);
    }

    public boolean getInitStatus() {
        // True only at INIT_DONE, so false while a re-init runs.
        return initStatus == INIT_DONE;
    }

    /**
     * Shows the panel with the ready platforms on the Activity. The callback gets one result:
     * the clicked platform's, or 1 when the panel is closed; a share still in progress is closed
     * first.
     */
    public void shareImg(Context context, HGShareData data, String extraData, HGShareCallback callback) {
        if (!getInitStatus()) {
            // Before the init has finished, the callback gets 4 at once on the caller's thread.
            callback.result(4);
            return;
        }
        if (shareCallback != null) {
            // A share still open is answered 1 and its panel removed before the new share replaces
            // its state.
            finishShare(1);
        }
        ArrayList<String> names = new ArrayList<>();
        for (BasePlatform platform : platforms) {
            names.add(platform.getPlatformName());
        }
        // context must be an Activity; the cast throws otherwise.
        shareActivity = (Activity) context;
        shareData = data;
        shareExtraData = extraData;
        shareCallback = callback;
        // The panel is added over the Activity's content view under PANEL_TAG, which finishShare
        // uses to find and remove it.
        shareActivity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, BaseFragment.newInstance(names), PANEL_TAG)
                .commitAllowingStateLoss();
    }

    /**
     * A click on the panel's icon shareId: the platform behind it shares the image.
     */
    public void clickShare(final int shareId, int index) {
        // Captures this share's callback so that a result arriving after this share ended, or
        // after a new one began, can be recognised and dropped.
        final HGShareCallback callback = shareCallback;
        if (callback == null) {
            return;
        }
        final BasePlatform platform = findPlatform(shareId);
        if (platform == null) {
            // An id that no platform claims ends the share with 5.
            finishShare(5);
            return;
        }
        // Stored on the data before tracking, so track() logs the clicked id as share_code.
        shareData.setShareCode(shareId);
        track("share_click", platform, shareId, index);
        platform.share(shareActivity, "image", shareData, new HGShareApiCallback() {
            @Override
            public void result(final int code, final int extra) {
                // SavePhoto answers on its own thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the share that is still in progress is answered.
                        if (shareCallback != callback) {
                            return;
                        }
                        // The platform's raw code is logged, but the game gets 4 where the
                        // platform returned 7; any other code is passed on unchanged.
                        track("share_result", platform, code, extra);
                        finishShare(code == 7 ? 4 : code);
                    }
                });
            }
        });
    }

    private BasePlatform findPlatform(int shareId) {
        for (BasePlatform platform : platforms) {
            // The first platform whose id list contains shareId is used; one platform may own
            // several ids.
            if (platform.getPlatformId().contains(shareId)) {
                return platform;
            }
        }
        return null;
    }

    private void track(String eventId, BasePlatform platform, int code, int extra) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("platform", platform.getPlatformName());
        data.put("share_code", shareData.getShareCode());
        data.put("code", code);
        data.put("extra", extra);
        eventLogManager.track(eventId, data);
        // extra_data is put into the map only after track() returns and before trackGame() is
        // called.
        data.put("extra_data", shareExtraData);
        eventLogManager.trackGame(eventId, data);
    }

    /**
     * The panel's close: the share ends with 1.
     */
    public void closePanel() {
        // Does nothing when no share is open, for example on a second close.
        if (shareCallback != null) {
            finishShare(1);
        }
    }

    private void finishShare(int code) {
        HGShareCallback callback = shareCallback;
        // Cleared before the panel is removed and the callback runs, so a close or a late result
        // arriving after this finds no open share and can't answer a second time.
        shareCallback = null;
        Fragment panel = shareActivity.getFragmentManager().findFragmentByTag(PANEL_TAG);
        if (panel != null) {
            shareActivity.getFragmentManager().beginTransaction().remove(panel).commitAllowingStateLoss();
        }
        // Runs on the caller's thread, which for click results is the main thread they were posted
        // to.
        callback.result(code);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BasePlatform platform : platforms) {
            // Each permission result goes to every platform with type 1, whatever its request
            // code.
            platform.receiveResult(1, new ReceivePermissionResult(requestCode, permissions, grantResults));
        }
    }
}
