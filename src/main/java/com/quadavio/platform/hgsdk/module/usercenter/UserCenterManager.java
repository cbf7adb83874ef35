/*
 * Singleton that opens the user-center fragment, keeps the caller's close callback, and opens the
 * customer-service URL in an external viewer. The public userDeviceList field is shared state: the
 * account-manage fragment fills it after a successful device query, just before it opens the
 * device page.
 */
package com.quadavio.platform.hgsdk.module.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadavio.platform.hgsdk.ModuleManagement;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult;
import com.quadavio.platform.hgsdk.module.usercenter.fragment.HGSDKUserCenterFragment;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.net.URLEncoder;

/**
 * 用户中心管理管理类 (用于打开用户中心界面与相关功能)
 */
public class UserCenterManager {

    private static final String TAG = "UserCenterManager";
    private UserCenterManager.UserCenterCallback mUserCenterCallback;
    public UserDeviceListResult userDeviceList;

    /**
     * Holder idiom: the instance is built when getInstance first touches Holder, and class
     * initialisation makes that thread-safe.
     */
    private static class Holder {

        private static final UserCenterManager INSTANCE = new UserCenterManager();
    }

    public static UserCenterManager getInstance() {

        return UserCenterManager.Holder.INSTANCE;
    }

    private UserCenterManager() {
        //无需初始化
    }

    /**
     * 获得回调接口
     */
    public UserCenterCallback getUserCenterCallback() {
        return mUserCenterCallback;
    }

    /**
     * 构造客服链接并打开
     */
    public void openCustomerService(Context context) {
        String urlStr = SDKConfig.getInstance().getCustomerServiceUrl();
        try {
            Uri uri;
            // When the module reports that no login is needed, the URL-encoded token replaces
            // every {hg_token} placeholder. Otherwise the configured URL is used unchanged. For
            // example, a token "a b" is inserted as "a+b".
            if (!ModuleManagement.getInstance().needLogin()) {
                String encodedToken = URLEncoder.encode(UserConfig.getInstance().getToken(), "UTF-8");
                uri = Uri.parse(urlStr.replace("{hg_token}", encodedToken));
            } else {
                uri = Uri.parse(urlStr);
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ULog.e(TAG, "openCustomerService() error: " + e.toString());
        }

    }

    public void openUserCenter(Context context, UserCenterCallback callback) {
        // The callback is stored before the null check, so it replaces the previous one even when
        // no page is shown.
        mUserCenterCallback = callback;
        if(context != null) {
            HGSDKUserCenterFragment fragment = new HGSDKUserCenterFragment();
            Utils.showAndroidPackageFragmentWithStyle(context,fragment,"user_center_fragment");
        }
    }

    public interface UserCenterCallback {

        void close();

    }

}
