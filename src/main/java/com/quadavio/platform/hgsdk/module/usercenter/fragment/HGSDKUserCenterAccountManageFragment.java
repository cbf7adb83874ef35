/*
 * Account-management dialog drawn over a translucent overlay, with rows to close it, change the
 * bound phone, reset the password and manage devices. Each row except close hides this dialog and
 * shows a child fragment whose result callback shows it again. Change-phone and device-management
 * first ask HGSDKUserCenterAction over the network and parse its JSON before opening the child.
 * The dialog dismisses itself when the orientation moves away from SDKConst.mOrientation or
 * multi-window mode starts. Closing reports code 4 to the optional parent callback.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.usercenter.UserCenterManager;
import com.quadavio.platform.hgsdk.module.usercenter.bean.UserDeviceListResult;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HGSDKUserCenterAccountManageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null until setFragmentCallback is called; closing checks for null before notifying.
     */
    private HGSDKFragmentResultCallback mCallback = null;

    private RelativeLayout rlRoot;
    /**
     * Its clickable flag guards against overlapping change-phone requests. changePhone clears it,
     * and it is set again on every failure path and when the action child returns.
     */
    private LinearLayout mReplaceBindPhoneView;
    private TextView tvPhoneNumber;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横竖屏切换
        if (SDKConst.mOrientation != newConfig.orientation) {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                // A dimAmount of 0 turns off the window's own dimming; the darkening comes from
                // rlRoot's semi-transparent background instead.
                layoutParams.dimAmount = 0f;
                dialogWindow.setAttributes(layoutParams);
            }
        }

        //遮罩层
        rlRoot = new RelativeLayout(this.getActivity());
        rlRoot.setBackgroundColor(HGResource.getColor(this.getActivity(), "color_66000000"));
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlRoot.setLayoutParams(rlLayoutParams);


        // 账号管理页面
        HGSDKUserCenterActionView accountManageView = new HGSDKUserCenterActionView(this.getActivity(), 5);
        rlRoot.addView(accountManageView);

        initView(accountManageView);

        return rlRoot;
    }


    @Override
    public String onDialogPageName() {
        return "account_manage_popup";
    }

    private void initView(View v) {
        //关闭按钮
        Button closeDialogButton = v.findViewById(R.id.hg_user_center_action_view_button_close);
        closeDialogButton.setOnClickListener(this);

        //更换绑定手机
        mReplaceBindPhoneView = v
                .findViewById(R.id.hg_user_center_layout_replace_bind_phone_view);
        mReplaceBindPhoneView.setOnClickListener(this);
        // This text view sits inside the replace-phone row and is refreshed when the action child
        // reports code 5.
        tvPhoneNumber = mReplaceBindPhoneView.findViewById(R.id.hg_user_center_feature_button_tips);

        //重置游戏内登录密码
        LinearLayout resetPasswordView = v
                .findViewById(R.id.hg_user_center_layout_reset_password_view);
        resetPasswordView.setOnClickListener(this);


        // 设备管理
        LinearLayout deviceManageView = v
                .findViewById(R.id.hg_user_center_layout_device_manage_view);
        if (deviceManageView != null) {
            deviceManageView.setOnClickListener(this);
        }
    }


    /**
     * 更换手机操作
     */
    private void changePhone() {
        // The loading dialog stays up until the callback arrives, and each outcome dismisses it
        // first.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        mReplaceBindPhoneView.setClickable(false);
        HGSDKUserCenterAction.getInstance().canChangePhone(this.getActivity(), new HGSDKCallback() {
            @Override
            public void result(final int statusCode, final String content) {
                loadingDialog.dismiss();
                // For statusCode 0, a JSON status of 0 opens the verification page and leaves the
                // row unclickable until the child returns. Any other status shows the server's
                // msg. Unparsable JSON shows the error-code text followed by "200".
                if (statusCode == 0) {
                    try {
                        JSONObject json = new JSONObject(content);
                        int status = json.getInt("status");
                        if (status == 0) {
                            //进入验证页
                            showUserCenterActionView(1);
                        } else if (status == 100) {
                            mReplaceBindPhoneView.setClickable(true);
                            ToastManager.show(getActivity(), json.getString("msg"));
                        } else {
                            mReplaceBindPhoneView.setClickable(true);
                            ToastManager.show(getActivity(), json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //提示为返回数据信息有误
                        mReplaceBindPhoneView.setClickable(true);
                        String text = HGResource.getString(getActivity(),
                                "hg_platform_request_failed_error_code") + "200";
                        ToastManager.show(getActivity(), text);
                    }
                } else if (statusCode == NetworkRequestManager.NETWORK_ERROR) {
                    mReplaceBindPhoneView.setClickable(true);
                    String text = HGResource.getString(getActivity(), "hg_platform_network_error") + content;
                    ToastManager.show(getActivity(), text);
                } else {
                    mReplaceBindPhoneView.setClickable(true);
                    String errorMessage;
                    try {
                        JSONObject json = new JSONObject(content);
                        JSONObject body = new JSONObject(json.getString("body"));
                        if (body.has("msg")) {
                            errorMessage = body.getString("msg");
                        } else {
                            errorMessage = HGResource.getString(getActivity(),
                                    "hg_platform_request_failed_error_code") + statusCode;
                        }
                    } catch (JSONException e) {
                        errorMessage = HGResource.getString(getActivity(),
                                "hg_platform_request_failed_error_code") + statusCode;
                    }
                    ToastManager.show(getActivity(), errorMessage);
                }
            }
        });


    }

    private void showDeviceManage() {
        // Hiding instead of dismissing lets the child's callback show this same dialog again,
        // whatever status it returns.
        this.hide();
        HGSDKDeviceManageFragment deviceManageFragment = new HGSDKDeviceManageFragment();
        deviceManageFragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int statusCode, Bundle data) {
                HGSDKUserCenterAccountManageFragment.this.show();
            }
        });
        Utils
                .showAndroidPackageFragmentWithStyle(getActivity(), deviceManageFragment,
                        "user_center_device_manage_fragment");
    }


    /**
     * 进入用户中心操作界面
     *
     * @param type 操作界面模式
     */
    private void showUserCenterActionView(int type) {
        // Hidden for the same reason; the callback below restores it and re-enables the phone row
        // for any status code.
        this.hide();
        HGSDKUserCenterActionFragment fragment = new HGSDKUserCenterActionFragment();
        fragment.setFragmentCallback(new HGSDKFragmentResultCallback() {
            @Override
            public void onFragmentResult(int statusCode, Bundle data) {
                HGSDKUserCenterAccountManageFragment.this.show();
                // Needed because the successful changePhone path leaves the row unclickable.
                mReplaceBindPhoneView.setClickable(true);
                // 手机号已更换，刷新显示
                if (statusCode == 5) {
                    tvPhoneNumber.setText(UserConfig.getInstance().getUserInfo().phone);
                }
            }
        });
        Bundle args = new Bundle();
        // activityMode is 1 when coming from changePhone and 2 when coming from the reset-password
        // row.
        args.putInt("activityMode", type);
        fragment.setArguments(args);
        Utils.showAndroidPackageFragmentWithStyle(getActivity(), fragment, "user_center_action_fragment");
    }


    @Override
    public void onNoDoubleClick(View view) {
        // The checks are separate ifs, but the ids are distinct, so at most one branch acts per
        // click.
        int id = view.getId();
        if (id == R.id.hg_user_center_action_view_button_close) {
            if (mCallback != null) {
                // The parent is told code 4 before the dismiss.
                mCallback.onFragmentResult(4, null);
            }
            this.dismissAllowingStateLoss();
        }
        if (id == R.id.hg_user_center_layout_replace_bind_phone_view) {
            changePhone();
        }
        if (id == R.id.hg_user_center_layout_reset_password_view) {
            // 重置密码
            showUserCenterActionView(2);
        }
        if (id == R.id.hg_user_center_layout_device_manage_view) {
            // Unlike the phone row, this row is not disabled while its request runs.
            final LoadingDialog loadingDialog = new LoadingDialog(this.getActivity());
            loadingDialog.show();
            HGSDKUserCenterAction.getInstance()
                    .getUserDeviceList(HGSDKUserCenterAccountManageFragment.this.getActivity(), new HGSDKCallback() {
                        @Override
                        public void result(int statusCode, String text) {
                            loadingDialog.dismiss();
                            if (statusCode == 0) {
                                try {
                                    JSONObject response = new JSONObject(text);
                                    // enableDeviceCheck defaults to false. A missing devices array
                                    // yields an empty list, and the device page still opens. Every
                                    // item needs platform, deviceToken, deviceModel and
                                    // lastLoginTs. One missing field throws JSONException, which
                                    // drops the whole list and shows the "200" error instead of
                                    // opening the page.
                                    boolean enableDeviceCheck = response.optBoolean("enableDeviceCheck", false);
                                    final UserDeviceListResult userDeviceList = new UserDeviceListResult(enableDeviceCheck);

                                    JSONArray devices = response.optJSONArray("devices");
                                    if (devices != null) {
                                        for (int i = 0; i < devices.length(); i++) {
                                            JSONObject item = devices.getJSONObject(i);
                                            final UserDeviceListResult.UserDeviceItem userDeviceItem = new UserDeviceListResult.UserDeviceItem(
                                                    item.getInt("platform"),
                                                    item.getString("deviceToken"),
                                                    item.getString("deviceModel"),
                                                    item.getLong("lastLoginTs"));
                                            userDeviceList.getDevices().add(userDeviceItem);
                                        }
                                    }

                                    // The list is set on the singleton before showDeviceManage()
                                    // opens the device page.
                                    UserCenterManager.getInstance().userDeviceList = userDeviceList;
                                    showDeviceManage();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    //提示为返回数据信息有误
                                    String message =
                                            HGResource.getString(getActivity(),
                                                    "hg_platform_request_failed_error_code") + "200";
                                    ToastManager.show(getActivity(), message);
                                }
                            } else {
                                // On failure the response text itself is shown. When it is empty,
                                // the error-code text plus the status is used instead; for
                                // example, 403 with "" gives that text followed by "403".
                                String errorMsg = text;
                                if (TextUtils.isEmpty(text)) {
                                    errorMsg =
                                            HGResource.getString(getActivity(),
                                                    "hg_platform_request_failed_error_code") + statusCode;
                                }
                                ToastManager.show(getActivity(), errorMsg);
                            }
                        }
                    });
        }
    }


    /**
     * 设置回调
     *
     * @param callback 回调
     */
    protected void setFragmentCallback(HGSDKFragmentResultCallback callback) {
        // Must be set before the dialog closes for the parent to receive code 4.
        mCallback = callback;
    }

}
