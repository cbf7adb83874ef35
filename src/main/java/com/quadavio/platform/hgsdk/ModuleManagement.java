package com.quadavio.platform.hgsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadavio.platform.hgsdk.callback.HGPurchaseDLCListCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKInitCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKOauth2CodeCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKScanLoginResultCallback;
import com.quadavio.platform.hgsdk.callback.HGUserCenterCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.SDKState;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.init.InitManager;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.pay.WeChatPayManager;
import com.quadavio.platform.hgsdk.module.scan.ScanLoginFragment;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.utils.ConfigUtils;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

/**
 * The platform SDK's entry behind HGSDK. Calls return 0 when they started; 1 when the SDK was
 * not inited (or, for calls that need a user, nobody is logged in); 3 for what this build does
 * not join yet.
 */
public class ModuleManagement {

    private static final String TAG = "ModuleManagement";
    public static final int NOT_INIT = 1;
    public static final int NOT_LOGIN = 1;
    public static final int UNSUPPORTED = 3;

    private static final ModuleManagement sInstance = new ModuleManagement();

    private Context mContext;
    private HGSDKInitCallback mInitCallback;
    private final Handler mCollectHandler = new Handler(Looper.getMainLooper());
    private boolean mCollecting;

    public static ModuleManagement getInstance() {
        return sInstance;
    }

    /**
     * Reads the local config and the cached accounts, asks the carrier for a one-click pre-token
     * and the server for the init config.
     */
    public int init(Context context, String appId, HGSDKInitCallback callback) {
        mContext = context;
        mInitCallback = callback;
        SDKState.State = SDKState.INITING;
        SDKConst.mOrientation = context.getResources().getConfiguration().orientation;
        SDKConst.mWidth = context.getResources().getDisplayMetrics().widthPixels;
        SDKConfig.getInstance().appCode = appId;
        SDKConfig.getInstance().setConfigLoaded(false);
        ConfigUtils.readConfig(context);
        DevicesUtils.getInstance().initMd5DeviceId(context);
        UserConfig.getInstance().load(context);
        OneLoginManager.getInstance().init(context);
        OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
        InitManager.getInstance().requestConfig(context, new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                ULog.i(TAG, "init config: " + code);
                if (code == 0 && SDKState.State == SDKState.INITING) {
                    SDKState.State = SDKState.INITED;
                }
            }
        });
        return 0;
    }

    /**
     * Opens the login pages once the init config is in place, fetching it again if it failed;
     * when it cannot be had the callback gets 2.
     */
    public int login(final Context context, final HGSDKLoginResultCallback callback) {
        if (SDKState.State == SDKState.NOT_INIT || !(context instanceof Activity)) {
            return NOT_INIT;
        }
        LoginManager.getInstance().setHgLoginResultCallback(callback);
        withConfig(context, callback, new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().login((Activity) context);
            }
        });
        return 0;
    }

    /**
     * Quick login with the cached account the game handed over or auto login kept; the login
     * pages when there is none.
     */
    public int autoLogin(final Context context, final HGSDKLoginResultCallback callback) {
        if (TextUtils.isEmpty(getAutoLoginInfo())) {
            return login(context, callback);
        }
        if (!(context instanceof Activity)) {
            return NOT_INIT;
        }
        LoginManager.getInstance().setHgLoginResultCallback(callback);
        withConfig(context, callback, new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().autoLogin((Activity) context);
            }
        });
        return 0;
    }

    private void withConfig(Context context, final HGSDKLoginResultCallback callback, final Runnable then) {
        if (SDKConfig.getInstance().isConfigLoaded()) {
            then.run();
            return;
        }
        InitManager.getInstance().requestConfig(context, new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                if (code == 0) {
                    SDKState.State = SDKState.INITED;
                    then.run();
                } else {
                    callback.onHGSDKLoginResult(2, msg);
                }
            }
        });
    }

    /**
     * The phone number of the account auto login would use, or "".
     */
    public String getAutoLoginInfo() {
        if (mContext == null || !UserConfig.getInstance().isAutoLogin(mContext)
                || UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            return "";
        }
        return UserConfig.getInstance().getCacheUserInfos().get(0).phone;
    }

    /**
     * Caches the account the game kept (setData 1001) for auto login.
     */
    public int setCacheAccount(Context context, String phoneNum, String token) {
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(token)) {
            return 2;
        }
        UserConfig.getInstance().addUserCache(context, phoneNum, token, "--:--:--");
        UserConfig.getInstance().setIsAutoLogin(context, true);
        return 0;
    }

    public int logout(Context context) {
        UserConfig.getInstance().logout(context);
        if (SDKState.State == SDKState.LOGIN) {
            SDKState.State = SDKState.INITED;
        }
        return 0;
    }

    public boolean needLogin() {
        return TextUtils.isEmpty(UserConfig.getInstance().getToken()) || SDKState.State != SDKState.LOGIN;
    }

    /**
     * Customer service and the account centre open through UserCenterManager; the account centre
     * needs a signed-in user, and its close reaches the callback as 0.
     */
    public int openCustomerService(Context context) {
        UserCenterManager.getInstance().openCustomerService(context);
        return 0;
    }

    public int openUserCenter(Context context) {
        return openUserCenter(context, null);
    }

    public int openUserCenter(Context context, final HGUserCenterCallback callback) {
        if (needLogin()) {
            return NOT_LOGIN;
        }
        UserCenterManager.getInstance().openUserCenter(context, callback == null ? null : new UserCenterManager.UserCenterCallback() {
            @Override
            public void close() {
                callback.onResult(0, "");
            }
        });
        return 0;
    }

    /**
     * WeChat payment of the game's order (orderData, its order extension) for the logged-in user.
     */
    public int payByPayment(Context context, String productID, String orderData, HGSDKPayResultCallback callback) {
        if (SDKState.State == SDKState.NOT_INIT) {
            return NOT_INIT;
        }
        if (needLogin()) {
            return NOT_LOGIN;
        }
        return WeChatPayManager.getInstance().pay(context, orderData, callback);
    }

    /**
     * Scan login: the signed-in user confirms the code another device shows (ScanLoginFragment).
     */
    public int scanLogin(Context context, HGSDKScanLoginResultCallback callback) {
        if (needLogin() || !(context instanceof Activity)) {
            return NOT_LOGIN;
        }
        ScanLoginFragment.start((Activity) context, callback);
        return 0;
    }

    public int queryPurchaseDLCList(Context context, HGPurchaseDLCListCallback callback) {
        return UNSUPPORTED;
    }

    /**
     * An OAuth2 code of the logged-in user for another app.
     */
    public int getOauth2Code(Context context, String appId, int type, final HGSDKOauth2CodeCallback callback) {
        if (needLogin()) {
            return NOT_LOGIN;
        }
        LoginAction.getInstance().grant(context, appId, type, new HGSDKCallback() {
            @Override
            public void result(int code, String msg) {
                callback.onResult(code == LoginAction.GRANT_SUCCESS ? 0 : code, msg);
            }
        });
        return 0;
    }

    /**
     * Reports play time now and then every reportInterval seconds of the init config while the
     * user plays; when the server ends a minor's session the user is logged out and the game told.
     */
    public void startCollect() {
        if (mCollecting || needLogin()) {
            return;
        }
        mCollecting = true;
        mCollectHandler.post(mCollectRunnable);
    }

    public void stopCollect() {
        mCollecting = false;
        mCollectHandler.removeCallbacks(mCollectRunnable);
    }

    private final Runnable mCollectRunnable = new Runnable() {
        @Override
        public void run() {
            LoginAction.getInstance().onlineReport(mContext, new HGSDKCallback() {
                @Override
                public void result(int code, String msg) {
                    if (!mCollecting) {
                        return;
                    }
                    if (code == 0 && Boolean.parseBoolean(msg)) {
                        stopCollect();
                        logout(mContext);
                        if (mInitCallback != null) {
                            mInitCallback.onHGSDKLogout(true);
                        }
                        return;
                    }
                    mCollectHandler.postDelayed(mCollectRunnable, SDKConfig.getInstance().getReportInterval() * 1000L);
                }
            });
        }
    };
}
