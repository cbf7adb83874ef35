/*
 * Shows UserProtocolNoticeActivity unless agreement is already stored, and routes the user's
 * answer back to the caller. start keeps the caller's callback and a weak reference to the
 * activity, then reads the preference under CACHE_KEY and launches the notice activity when it is
 * not "1". setIsAgree later writes "1" through that weak reference. getNoticeResult returns a
 * wrapper that forwards calls to whichever callback start stored last.
 */
package com.quadavio.userprotocolplugin;

import android.app.Activity;
import android.content.Intent;

import com.quadavio.userprotocolplugin.common.Util;

import java.lang.ref.WeakReference;

public class UserProtocolNotice {
    private final String CACHE_KEY = "QuadavioUserProtocol";
    private WeakReference<Activity> s_Activity;
    /**
     * Created eagerly and returned by getInstance. The constructor is public, so other instances
     * can still exist, each with its own state.
     */
    private static UserProtocolNotice s_Instance = new UserProtocolNotice();
    private NoticeResult s_noticeResult;
    /**
     * A fixed forwarder: whoever holds it always reaches the current s_noticeResult, and calls are
     * dropped while none is set.
     */
    private NoticeResult forwardingResult = new NoticeResult() {
        @Override
        public void Result() {
            if (s_noticeResult != null) {
                s_noticeResult.Result();
            }
        }

        @Override
        public void Exit() {
            if (s_noticeResult != null) {
                s_noticeResult.Exit();
            }
        }
    };

    public UserProtocolNotice() {
    }

    /**
     * 获取单例对象
     */
    public static synchronized UserProtocolNotice getInstance() {
        return s_Instance;
    }

    protected NoticeResult getNoticeResult() {
        return forwardingResult;
    }

    protected void setIsAgree() {
        if (s_Activity != null) {
            // If the activity has been collected, get() returns null and that null is passed to
            // Util as it is.
            Util.PreferencesTools.addString(s_Activity.get(), CACHE_KEY, "1");
        }
    }

    public void start(Activity activity, NoticeResult noticeResult) {
        s_noticeResult = noticeResult;
        s_Activity = new WeakReference<>(activity);
        // Any stored value other than "1" counts as not agreed. When the value is "1", nothing is
        // launched and no callback is called here.
        if (!Util.PreferencesTools.getString(activity, CACHE_KEY).equals("1")) {
            Intent intent = new Intent(activity, UserProtocolNoticeActivity.class);
            activity.startActivity(intent);
        }
    }
}
