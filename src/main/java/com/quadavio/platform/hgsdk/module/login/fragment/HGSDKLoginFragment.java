/*
 * Drives the login as chained HGSDKCallback fields. tokenCallBack fetches the basic info,
 * basicCallBack checks the agreement and routes failures, queryAppOrder checks the paid-app order,
 * and chainCallBack runs the minor check and then the OAuth2 grant, branching to dialogs or child
 * pages on special statuses. A child page hides this one and re-enters the chain from its result
 * callback, showing this page again when the user backs out. mSelectedAccount indexes UserConfig's
 * cached-account list, which is read afresh on each bind and quick login, so the index is clamped
 * or reset to 0 whenever accounts are removed. The loading dialog is shown before each request and
 * dismissed wherever the chain stops to wait for the user.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGLoadingProxy;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.statuscode.StatusCodeHandler;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.utils.CountDownTimerTool;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.List;

/**
 * The login page: quick login with a cached account (activityMode 1), SMS code login (2) and
 * password login (3) in one HGSDKLoginView, whose buttons it answers. A sign-in goes on through
 * the follow-ups (basic info, agreement update, paid app, minor check, OAuth2 code) to the game's
 * login callback. With has_return, back and the end are reported to the page that opened it.
 */
public class HGSDKLoginFragment extends BaseFragment {

    private HGSDKLoginView mLoginView;
    private CacheAccountListAdapter mAdapter;
    private HGSDKFragmentResultCallback mFragmentResultCallback;
    private LoadingDialog mLoadingDialog;
    /**
     * Set from the has_return argument. Only then does back on the first body close this page and
     * report 1 to the opener.
     */
    private boolean hasReturn;
    /**
     * Index into UserConfig's cached accounts. The entry at 0 is the one marked with the
     * recent-login notice.
     */
    private int mSelectedAccount = 0;

    /**
     * The SMS button counts down the 60 s until a new code may be asked for.
     */
    private final Handler mCountDownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The button is looked up on each message because bodies change. Messages are dropped
            // once the button or the activity is gone.
            TextView send = mLoginView == null ? null : mLoginView.findViewById(R.id.hg_login_view_button_send_auth_code);
            if (send == null || getActivity() == null) {
                return;
            }
            // what 1 carries the remaining milliseconds as a Long in obj, shown in whole seconds
            // (59500 shows as 59). Any other what re-enables the button.
            if (msg.what == 1) {
                send.setEnabled(false);
                send.setText(String.format(HGResource.getString(getActivity(), "hg_platform_resend_after"), (Long) msg.obj / 1000));
            } else {
                send.setEnabled(true);
                send.setText(HGResource.getString(getActivity(), "hg_platform_send_auth_code"));
            }
        }
    };

    public void setFragmentResultCallback(HGSDKFragmentResultCallback callback) {
        mFragmentResultCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Without arguments the page opens on SMS code login (2).
        int mode = 2;
        boolean autoLogin = false;
        if (getArguments() != null) {
            mode = getArguments().getInt("activityMode", 2);
            hasReturn = getArguments().getBoolean("has_return");
            autoLogin = getArguments().getBoolean("auto_login");
        }
        // Quick login needs a cached account, so mode 1 falls back to 2 when the cache is empty.
        if (mode == 1 && UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            mode = 2;
        }
        RelativeLayout rootView = new RelativeLayout(getActivity());
        mAdapter = new CacheAccountListAdapter();
        mLoginView = new HGSDKLoginView(getActivity(), this, mode, mAdapter);
        rootView.addView(mLoginView);
        CountDownTimerTool.getInstance().setLoginCountDownHandler(mCountDownHandler);
        bindViews();
        // Auto login enters the chain at once with account 0, before the view is even returned.
        if (autoLogin) {
            quickLogin();
        }
        return rootView;
    }

    /**
     * BaseFragment's hook for an unexpected finish: the game's login callback gets 1 with an empty
     * message.
     */
    @Override
    protected void notifyGameCallBackIfUnexpectedFinish() {
        reportToGame(1, "");
    }

    /**
     * The game's callback is optional; with none set, the result is dropped.
     */
    private void reportToGame(int code, String msg) {
        if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
            LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(code, msg);
        }
    }

    /**
     * Rebinds after each body change, because click looks views up by id and binds only those
     * present now.
     */
    private void refresh(int state) {
        mLoginView.refreshView(state);
        bindViews();
    }

    /**
     * Missing ids are skipped, which lets one bindViews serve all three bodies.
     * Utils.isClickAllowed gates every tap, and a tap it refuses is dropped.
     */
    private void click(int id, View.OnClickListener listener) {
        View view = mLoginView.findViewById(id);
        if (view != null) {
            view.setOnClickListener(v -> {
                if (Utils.isClickAllowed()) {
                    listener.onClick(v);
                }
            });
        }
    }

    /**
     * An absent field reads as an empty string. Input is trimmed before use.
     */
    private String text(int id) {
        EditText editText = mLoginView.findViewById(id);
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Answers the buttons of the body the view shows now.
     */
    private void bindViews() {
        click(R.id.hg_login_view_button_return, v -> back());
        click(R.id.hg_login_view_button_cancel, v -> {
            reportToGame(1, "");
            close();
        });
        // The cast assumes the edit text exists wherever its clean button does.
        click(R.id.hg_login_view_button_clean_input_phone, v -> ((EditText) mLoginView.findViewById(R.id.hg_login_view_edit_text_input_phone_number)).setText(""));
        click(R.id.hg_login_view_button_clean_input_account, v -> ((EditText) mLoginView.findViewById(R.id.hg_login_view_edit_text_input_account)).setText(""));
        click(R.id.hg_login_view_button_send_auth_code, v -> sendAuthCode());
        click(R.id.hg_login_view_button_auth_login, v -> {
            // agreed runs first. When it fails, && keeps validPhone from running, so only the
            // agreement toast appears and no request is made.
            if (agreed() && validPhone(text(R.id.hg_login_view_edit_text_input_phone_number))) {
                showLoading();
                LoginAction.getInstance().tokenByPhoneCode(getActivity(), text(R.id.hg_login_view_edit_text_input_phone_number),
                        text(R.id.hg_login_view_edit_text_input_auth_code), tokenCallBack);
            }
        });
        click(R.id.hg_login_view_button_password_login, v -> {
            // The account field of password login is checked with the same phone rule as SMS
            // login.
            if (agreed() && validPhone(text(R.id.hg_login_view_edit_text_input_account))) {
                showLoading();
                LoginAction.getInstance().tokenByPassword(getActivity(), text(R.id.hg_login_view_edit_text_input_account),
                        text(R.id.hg_login_view_edit_text_input_password), tokenCallBack);
            }
        });
        click(R.id.hg_login_view_button_use_password_login, v -> refresh(3));
        click(R.id.hg_login_view_button_other_login, v -> refresh(2));
        click(R.id.hg_login_view_button_one_login, v -> oneLogin());
        click(R.id.hg_login_view_button_auto_login, v -> quickLogin());
        click(R.id.hg_login_view_button_account_list, v -> showAccountList(true));
        click(R.id.hg_login_view_button_account_list_dismiss, v -> showAccountList(false));
        // Only the quick-login body has the recent-account text. There, the chosen account's phone
        // fills both that text and the list header.
        TextView recent = mLoginView.findViewById(R.id.hg_login_view_text_view_recent_account);
        List<UserConfig.CacheUserInfo> accounts = UserConfig.getInstance().getCacheUserInfos();
        if (recent != null && !accounts.isEmpty()) {
            // Clamps the index after the list shrinks: with index 2 and two accounts left, it
            // becomes 1.
            mSelectedAccount = Math.min(mSelectedAccount, accounts.size() - 1);
            recent.setText(accounts.get(mSelectedAccount).phone);
            ((TextView) mLoginView.findViewById(R.id.hg_login_view_text_view_account_list_recent_text)).setText(accounts.get(mSelectedAccount).phone);
            // The recent-login notice shows only when the entry at 0 is chosen.
            mLoginView.findViewById(R.id.hg_login_view_text_view_recent_login_notice).setVisibility(mSelectedAccount == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Password back to SMS code, SMS code back to the cached accounts, else to the opener.
     */
    private void back() {
        int state = mLoginView.getViewState();
        if (state == 3) {
            refresh(2);
        } else if (state == 2 && !UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
            refresh(1);
        } else if (hasReturn) {
            if (mFragmentResultCallback != null) {
                mFragmentResultCallback.onFragmentResult(1, null);
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * An unticked agreement box turns red and stops the login.
     */
    private boolean agreed() {
        CheckBox checkBox = mLoginView.findViewById(R.id.hg_login_view_check_box_check_agreement);
        // A body with no checkbox counts as agreed.
        if (checkBox == null || checkBox.isChecked()) {
            return true;
        }
        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_not_agree_agreement"));
        // The red background stays until the body is rebuilt; ticking the box later does not reset
        // it here.
        checkBox.setBackgroundResource(HGResource.getDrawableId(getActivity(), "hg_sdk_bg_checkbox_red"));
        return false;
    }

    private boolean validPhone(String phone) {
        if (Utils.isPhoneAccount(phone)) {
            return true;
        }
        ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_phone_number_error"));
        return false;
    }

    private void sendAuthCode() {
        String phone = text(R.id.hg_login_view_edit_text_input_phone_number);
        if (!validPhone(phone)) {
            return;
        }
        LoginAction.getInstance().sendPhoneCode(getActivity(), phone, (code, msg) -> {
            // The countdown starts only after the server accepted the send, so a failed send
            // leaves the button usable.
            if (code == 0) {
                CountDownTimerTool.getInstance().startLoginCount();
                ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_auth_code_sent"));
            } else {
                showError(code, msg);
            }
        });
    }

    private void oneLogin() {
        // Needs both a still-valid pre-token and the number it produced; otherwise the user is
        // asked to check the SIM.
        if (!OneLoginManager.getInstance().isPreGetTokenResultValidate() || TextUtils.isEmpty(SDKConst.sPhone)) {
            ToastManager.show(getActivity(), HGResource.getString(getActivity(), "hg_platform_one_login_please_check_sim"));
            return;
        }
        // The page is hidden, not closed, while the one-click page runs. Its result 1 brings this
        // page back, and any other code dismisses it.
        hide();
        Utils.showOneLoginFragment(getActivity(), true, (resultCode, data) -> {
            if (resultCode == 1) {
                show();
            } else {
                dismissAllowingStateLoss();
            }
        });
    }

    private void quickLogin() {
        List<UserConfig.CacheUserInfo> accounts = UserConfig.getInstance().getCacheUserInfos();
        if (accounts.isEmpty()) {
            return;
        }
        // The cached token is stored as if a sign-in had just returned it, and the chain starts
        // through tokenCallBack with no request of its own.
        UserConfig.getInstance().setToken(accounts.get(mSelectedAccount).token);
        showLoading();
        tokenCallBack.result(0, "");
    }

    private void showAccountList(boolean show) {
        // INVISIBLE rather than GONE keeps the list's space in the layout.
        mLoginView.findViewById(R.id.hg_login_view_layout_account_list_view).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showLoading() {
        // One dialog is created lazily and reused, so every show and dismiss acts on the same
        // instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(getActivity());
        }
        mLoadingDialog.show();
    }

    private void dismissLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Text by case. A network error shows the network notice followed by its text. REQUEST_FAILED
     * or an empty message shows the request-failed notice followed by the message, or the code
     * when the message is empty: REQUEST_FAILED with msg "500" gives the notice plus 500.
     * Otherwise the server message is shown alone.
     */
    private void showError(int code, String msg) {
        // An answer can arrive after the page has left its activity; nothing is shown then.
        if (getActivity() == null) {
            return;
        }
        String text;
        if (code == NetworkRequestManager.NETWORK_ERROR) {
            text = HGResource.getString(getActivity(), "hg_platform_network_error") + msg;
        } else if (code == LoginAction.REQUEST_FAILED || TextUtils.isEmpty(msg)) {
            text = HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + (TextUtils.isEmpty(msg) ? code : msg);
        } else {
            text = msg;
        }
        ToastManager.show(getActivity(), text);
    }

    /**
     * withCancel picks the CONFIRM button type; otherwise the TIPS type is used.
     */
    private void showNotice(CharSequence notice, boolean withCancel, String confirmText, TipsDialog.DialogCallBack callBack) {
        new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE,
                withCancel ? SDKConst.DialogButtonType.CONFIRM : SDKConst.DialogButtonType.TIPS)
                .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
                .setNoticeText(notice)
                .setNoticeOnLeft()
                .setConfirmButtonText(confirmText)
                .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_abandon_login"))
                .setDialogCallBack(callBack)
                .show();
    }

    /**
     * A sign-in (or the chosen cached account) gave a token: fetch the basic info.
     */
    private final HGSDKCallback tokenCallBack = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            // Any sign-in failure stops the chain here, with the loading dialog closed and the
            // error shown as a toast.
            if (code != 0) {
                dismissLoading();
                showError(code, msg);
                return;
            }
            // The event name is left empty, because getBasic names its own event and reads only
            // the pages from this property.
            EventProperty property = EventProperty.obtain("")
                    .page(EventPageTracker.getCurrentPage())
                    .fromPage(EventPageTracker.getLastPage());
            LoginAction.getInstance().getBasic(getActivity(), property, basicCallBack);
        }
    };

    /**
     * Another device confirmed this page's scan-login code: its token goes on through the chain.
     */
    public void loginWithToken(String token) {
        // The token is stored before the chain starts, because getBasic's tokenParams reads it
        // from UserConfig.
        UserConfig.getInstance().setToken(token);
        showLoading();
        tokenCallBack.result(0, "");
    }

    /**
     * Routes the basic-info answer. Success checks the agreement version, a token error drops that
     * cached account, a pending deletion asks whether to cancel it, and every other failure goes
     * to chainCallBack.
     */
    private final HGSDKCallback basicCallBack = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            switch (code) {
                case 0:
                    // isLatestUserAgreement comes from the user info that getBasic has just
                    // stored.
                    if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
                        queryAppOrder();
                    } else {
                        // Sends 200109 itself so that chainCallBack opens the agreement page.
                        chainCallBack.result(200109, "");
                    }
                    return;
                case 200101:
                    // A rejected token removes that cached account. The index returns to 0 so it
                    // cannot point past the shorter list, and the page falls back to SMS login
                    // when no accounts remain. The break then leads to the error toast below.
                    UserConfig.getInstance().removeUserCacheByToken(getActivity(), UserConfig.getInstance().getToken(),
                            "login->basic->TOKEN_ERROR");
                    mSelectedAccount = 0;
                    refresh(UserConfig.getInstance().getCacheUserInfos().isEmpty() ? 2 : 1);
                    break;
                case LoginAction.ACCOUNT_DELETING:
                    dismissLoading();
                    // On YES the deletion is cancelled and the chain restarts from the basic info
                    // with the same token; a failed cancel is routed through this callback again.
                    // Any other button only closes the dialog and leaves the page open.
                    showNotice(msg, true, HGResource.getString(getActivity(), "hg_platform_continue_login"), (type, dialog) -> {
                        dialog.dismissAllowingStateLoss();
                        if (type == SDKConst.DialogCallBackType.YES) {
                            showLoading();
                            LoginAction.getInstance().cancelDeleteAccount(getActivity(), (c, m) -> {
                                if (c == 0) {
                                    tokenCallBack.result(0, "");
                                } else {
                                    basicCallBack.result(c, m);
                                }
                            });
                        }
                    });
                    return;
                default:
                    chainCallBack.result(code, msg);
                    return;
            }
            // Only the token-error case falls through to here.
            dismissLoading();
            showError(code, msg);
        }
    };

    /**
     * Without paid-app mode the order query is skipped and the minor check runs directly. With it,
     * a paid order leads to the minor check, a failed query goes to chainCallBack, and an unpaid
     * order hides this page and opens the purchase page.
     */
    private void queryAppOrder() {
        if (!SDKConfig.getInstance().isEnablePaidApp()) {
            LoginAction.getInstance().checkIsMinor(getActivity(), chainCallBack);
            return;
        }
        PayAction.getInstance().queryAppOrder(getActivity(), (code, msg) -> {
            if (code != 0) {
                chainCallBack.result(code, msg);
            } else if (SDKConst.PaidApp.isPaidApp) {
                LoginAction.getInstance().checkIsMinor(getActivity(), chainCallBack);
            } else {
                dismissLoading();
                hide();
                // The purchase page's 0 resumes the chain at the minor check. Any other code shows
                // this page again, with the loading dialog already closed.
                Utils.showAppPayFragment(getActivity(), (resultCode, data) -> {
                    if (resultCode == 0) {
                        showLoading();
                        LoginAction.getInstance().checkIsMinor(getActivity(), chainCallBack);
                    } else {
                        show();
                    }
                });
            }
        });
    }

    /**
     * The follow-ups after the basic info, up to the OAuth2 code (200001) that ends the login.
     */
    private final HGSDKCallback chainCallBack = new HGSDKCallback() {
        @Override
        public void result(int code, String msg) {
            switch (code) {
                // A 0 here ends a follow-up step, such as the minor check, and moves on to the
                // grant. getOauth2Code answers this same callback.
                case 0:
                    LoginAction.getInstance().getOauth2Code(getActivity(), chainCallBack);
                    return;
                case LoginAction.GRANT_SUCCESS:
                    dismissLoading();
                    // Auto login is turned on only when the config enables it and the activity is
                    // still there. The page then closes before the game receives the OAuth2 code
                    // in msg, and the opener hears 0 last.
                    if (getActivity() != null && SDKConfig.getInstance().getEnableAutoLogin()) {
                        UserConfig.getInstance().setIsAutoLogin(getActivity(), true);
                    }
                    Utils.showWelcomeView(getActivity());
                    close();
                    reportToGame(0, msg);
                    if (mFragmentResultCallback != null) {
                        mFragmentResultCallback.onFragmentResult(0, null);
                    }
                    return;
                // Opens the verification page. Its 0 restarts the chain from the basic info with
                // the current token, and any other result shows this page again.
                case 200105:
                    dismissLoading();
                    hide();
                    HGSDKVerifyFragment verifyFragment = new HGSDKVerifyFragment();
                    verifyFragment.setFragmentCallback((resultCode, data) -> {
                        if (resultCode == 0) {
                            showLoading();
                            tokenCallBack.result(0, "");
                        } else {
                            show();
                        }
                    });
                    Utils.showAndroidPackageFragment(getActivity(), verifyFragment, "verify_fragment");
                    return;
                case 200109:
                    dismissLoading();
                    hide();
                    // Confirming sends agree true. On success it closes the agreement page and
                    // resumes at the paid-app check, skipping the basic info; a failed update
                    // comes back to this callback.
                    Utils.showAgreementUpdate(getActivity(), new com.quadavio.platform.hgsdk.view.AgreementUpdateFragment.OnClickListener() {
                        @Override
                        public void onConfirmClick(com.quadavio.platform.hgsdk.view.AgreementUpdateFragment fragment) {
                            showLoading();
                            LoginAction.getInstance().updateAgreement(getActivity(), (c, m) -> {
                                if (c == 0) {
                                    fragment.dismissAllowingStateLoss();
                                    show();
                                    queryAppOrder();
                                } else {
                                    chainCallBack.result(c, m);
                                }
                            }, true);
                        }

                        @Override
                        public void onCancelClick() {
                            // Cancelling shows the login page again without any request.
                            show();
                        }
                    });
                    return;
                // Confirming cancels the unbind with recover true and resumes at queryAppOrder,
                // not at the basic info as the deletion case in basicCallBack does.
                case LoginAction.GAME_DATA_DELETED:
                    dismissLoading();
                    showNotice(msg, true, HGResource.getString(getActivity(), "hg_platform_continue_login"), (type, dialog) -> {
                        dialog.dismissAllowingStateLoss();
                        if (type == SDKConst.DialogCallBackType.YES) {
                            showLoading();
                            LoginAction.getInstance().cancelUnbind(getActivity(), (c, m) -> {
                                if (c == 0) {
                                    queryAppOrder();
                                } else {
                                    chainCallBack.result(c, m);
                                }
                            }, true);
                        }
                    });
                    return;
                // These statuses only inform: one confirm button, and the login stays on this
                // page.
                case LoginAction.BANNED:
                case 106:
                case 200103:
                    dismissLoading();
                    // For 200103 a fixed anti-addiction text replaces the server message.
                    showNotice(code == 200103 ? HGResource.getString(getActivity(), "hg_platform_anti_addiction_notice_text") : msg,
                            false, HGResource.getString(getActivity(), "hg_platform_confirm"),
                            (type, dialog) -> dialog.dismissAllowingStateLoss());
                    return;
                // Test-device handling goes to StatusCodeHandler, with this page's loading dialog
                // as the proxy and chainCallBack as its result callback.
                case 400001:
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBind(getActivity(), msg, new HGLoadingProxy() {
                        @Override
                        public void show() {
                            showLoading();
                        }

                        @Override
                        public void dismiss() {
                            dismissLoading();
                        }
                    }, () -> { }, chainCallBack);
                    return;
                // The bind-limit cases close the loading dialog and pass an empty action to
                // StatusCodeHandler.
                case 400002:
                    dismissLoading();
                    StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(getActivity(), () -> { });
                    return;
                case 400004:
                    dismissLoading();
                    StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(getActivity(), () -> { });
                    return;
                // Any other code, including a failed grant or minor check, ends in a toast with
                // the page left open.
                default:
                    dismissLoading();
                    showError(code, msg);
            }
        }
    };

    /**
     * The cached accounts under the account button: a tap picks one, the delete cell removes it.
     */
    public class CacheAccountListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // UserConfig is read on each call, so the list follows removals once
            // notifyDataSetChanged runs.
            return UserConfig.getInstance().getCacheUserInfos().size();
        }

        @Override
        public Object getItem(int position) {
            return UserConfig.getInstance().getCacheUserInfos().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row is built anew by the login view; convertView is not reused.
            UserConfig.CacheUserInfo info = UserConfig.getInstance().getCacheUserInfos().get(position);
            View item = mLoginView.getRecentLoginItemView(info.phone, info.loginTime, position == 0);
            // Picking a row only changes mSelectedAccount and rebinds, so the recent-account text
            // shows the pick and quickLogin uses it.
            item.setOnClickListener(v -> {
                mSelectedAccount = position;
                showAccountList(false);
                bindViews();
            });
            item.findViewById(R.id.hg_login_view_button_account_list_delete).setOnClickListener(v -> {
                Context context = getActivity();
                // Deleting resets the pick to 0 because later indices shift. When no accounts
                // remain, the page switches to SMS login.
                UserConfig.getInstance().removeUserCacheByPhone(context, info.phone);
                mSelectedAccount = 0;
                notifyDataSetChanged();
                if (UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
                    refresh(2);
                } else {
                    bindViews();
                }
            });
            return item;
        }
    }
}
