/*
 * Runs a one-tap phone-number login dialog. It shows the number and operator that were fetched in
 * advance into SDKConst, an agreement checkbox, and links to the other HGSDKLoginFragment modes.
 * When the agreement is checked, confirming requests a token through OneLoginHelper and exchanges
 * it with LoginAction.tokenByOneLogin. After that, a chain of steps runs: getBasic into
 * loginResultCallBack, the paid-app order query into mCallback, checkIsMinor and getOauth2Code
 * into loginCallBack, and finally GRANT_SUCCESS. Each callback switches on a result code, and may
 * open a side dialog or fragment that either resumes the chain or falls back to login(). The steps
 * share mLoadingDialog, tipsDialog, isCancel and several SDKConst statics.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.callback.HGLoadingProxy;
import com.quadavio.platform.hgsdk.callback.HGLoginProxy;
import com.quadavio.platform.hgsdk.callback.HGSDKCallback;
import com.quadavio.platform.hgsdk.callback.HGSDKFragmentResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.http.NetworkRequestManager;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.module.login.LoginAction;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.module.login.OneLoginManager;
import com.quadavio.platform.hgsdk.module.pay.PayAction;
import com.quadavio.platform.hgsdk.module.statuscode.StatusCodeHandler;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.GT4VerifyManager;
import com.quadavio.platform.hgsdk.utils.MovementMethod;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.WidgetUtils;
import com.quadavio.platform.hgsdk.view.AgreementUpdateFragment;
import com.quadavio.platform.hgsdk.view.UserAgreementDialog;
import com.quadavio.platform.hgsdk.view.loading.LoadingDialog;
import com.quadavio.platform.hgsdk.view.tips.TipsDialog;
import com.quadavio.platform.hgsdk.view.toast.ToastManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment whose whole view tree is built in code. Views are placed by RelativeLayout rules
 * that refer to the fixed ids set in initView. Leaving by close, by an orientation change or by
 * multi-window mode reports result 1 with an empty message to the LoginManager login callback.
 */
public class HGSDKOneLoginFragment extends BaseFragment {

	public static final int REQUEST_CODE_VERIFY = 0;
	public static final int REQUEST_CODE_VERIFY_CANCEL = 2;

	private RelativeLayout rootView;
	/**
	 * Read from the "has_return" argument. When true, the back arrow in the top bar is shown, and
	 * login() can hand result 1 back to the caller instead of opening a fresh login fragment.
	 */
	private boolean hasReturn = false;
	/**
	 * Set when the user abandons a step while cached accounts exist, and in two mCallback branches
	 * regardless of cache. It makes login() skip the hand-back-to-caller branch and open the
	 * account-list fragment instead.
	 */
	private boolean isCancel = false;
	/**
	 * Optional message from the arguments. It is toasted once, while the view is created, and only
	 * when it is non-empty.
	 */
	private String msg;
	private HGSDKFragmentResultCallback mFragmentResultCallback;
	/**
	 * Tap counter for the enlarged agreement click area. An even value checks the box and an odd
	 * value unchecks it. It is reset to 0 before switching to another login mode, together with
	 * unchecking the box, so that both start from the unchecked state.
	 */
	private int index = 0;

	private LoadingDialog mLoadingDialog;
	private TipsDialog tipsDialog;
	/**
	 * Agreement URL for the current operator, set by the switch in initView. getSpannableString
	 * adds the operator link only when this is non-empty, so for an unrecognised operator no
	 * operator link is made.
	 */
	private String mUrl;
	/**
	 * Copied from SDKConst.sOperator in initView, before getSpannableString reads it. Both
	 * switches on it use the same three flags, so the operator text found there matches what
	 * initView appended.
	 */
	private String mOperator;
	private boolean isOpenAgreement = false;
	private boolean isOpenVerify = false;

	/**
	 * Operator codes compared with SDKConst.sOperator. Each selects a pair of string resources:
	 * the operator agreement text and its URL.
	 */
	private static final String FLAG_CT = "CT";
	private static final String FLAG_CU = "CU";
	private static final String FLAG_CM = "CM";

	/**
	 * Receiver for the exit broadcast. It is created and registered in each onResume and
	 * unregistered in onPause. It is set to null after unregistering, so that a second pause does
	 * not try to unregister it again.
	 */
	protected BroadcastReceiver broadcastReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Raised here and lowered in both onDestroyView and onDestroy, so the flag is false
		// whichever teardown callback runs.
		SDKConst.isOneLoginViewShow = true;
		// Sets the dim amount to zero, so the content behind the dialog is not darkened. The null
		// checks skip this when the fragment is not backed by a dialog window.
		if (getDialog() != null && getDialog().getWindow() != null) {
			WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
			lp.dimAmount = 0;
			getDialog().getWindow().setAttributes(lp);
		}
		GT4VerifyManager.getInstance().init(getActivity());
		// Without arguments, hasReturn stays false and msg stays null, so no toast is shown and
		// the back arrow stays hidden.
		if (getArguments() != null) {
			hasReturn = getArguments().getBoolean("has_return");
			msg = getArguments().getString("msg");
		}
		if (!TextUtils.isEmpty(msg)) {
			ToastManager.show(getActivity(), msg);
		}

		// The root fills the whole dialog, and the card built in initView is centred inside it
		// with CENTER_IN_PARENT.
		rootView = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootView.setLayoutParams(rootLayoutParams);
		initView(getActivity(), rootView);
		return rootView;
	}

	@Override
	protected void notifyGameCallBackIfUnexpectedFinish() {
		// Same report as the close button: code 1 with an empty message, sent only when the game
		// registered a callback.
		if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
			LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
		}
	}

	/**
	 * 创建视图
	 *
	 * @param context    上下文
	 * @param rootLayout 根布局
	 */
	private void initView(Context context, RelativeLayout rootLayout) {

		// Width and height both come from ViewHelper.getWidth, with factors 0.41 and 0.38. The
		// card's aspect ratio is therefore fixed by the width basis and does not follow the screen
		// height.
		final RelativeLayout mainLayout = new RelativeLayout(context);
		final int width = ViewHelper.getWidth(context, 0.41f);
		final int height = ViewHelper.getWidth(context, 0.38f);
		mainLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
		final RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(width, height);
		mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Square QR image anchored bottom-left of the card. createQRCodeView may return null, and
		// then no QR view is added and the rest of the layout is unchanged.
		final int qrCodeSize = ViewHelper.getWidth(context, 0.0625f);
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrCodeSize, qrCodeSize);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		final ImageView imgQRCode = WidgetUtils.createQRCodeView(context, "oneLogin", this);
		if (imgQRCode != null) {
			mainLayout.addView(imgQRCode, lp);
		}
		rootLayout.addView(mainLayout, mainParams);
		// setTopView reads mainLayout.getLayoutParams().width, so it has to run after the addView
		// call above has attached mainParams. Called earlier, it would find no layout params.
		setTopView(context, mainLayout);

		// Textured content panel, 580 display units high, pushed below the top bar by a margin of
		// 21.25% of the card height. For a 760 px card the margin is (int)(760 * 0.2125) = 161 px.
		final RelativeLayout contentLayout = new RelativeLayout(context);
		contentLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
		RelativeLayout.LayoutParams cParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				HGResource.getDisplaySize(context, 580));
		cParams.setMargins(0, (int) (mainParams.height * 0.2125), 0, 0);
		mainLayout.addView(contentLayout, cParams);
		// The panel height becomes the base for the proportional margins and sizes below. For
		// example, with dialogHeight 580 the phone text sits (int)(580 * 0.09) = 52 px from the
		// top.
		int dialogHeight = cParams.height;

		TextView tvPhone = new TextView(context);
		// The ids 0x1010 to 0x1014 are anchors for the BELOW and RIGHT_OF rules further down.
		// Changing one means updating every rule that refers to it.
		tvPhone.setId(0x1010);
		RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pParams.setMargins(0, (int) (dialogHeight * 0.09), 0, 0);
		contentLayout.addView(tvPhone, pParams);
		tvPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,24));
		tvPhone.setTextColor(HGResource.getColor(context, "color_ff4d4d4d"));
		// The fetched phone number is shown only when non-empty. Otherwise the text view stays
		// blank, and the tip below it still lines up under it.
		if (!TextUtils.isEmpty(SDKConst.sPhone)) {
			tvPhone.setText(SDKConst.sPhone);
		}

		TextView tvTip = new TextView(context);
		tvTip.setId(0x1011);
		RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipParams.setMargins(0, (int) (dialogHeight * 0.02), 0, 0);
		tipParams.addRule(RelativeLayout.BELOW, 0x1010);
		tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTip.setTextColor(HGResource.getColor(context, "color_BDBDBD"));
		tvTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12));
		contentLayout.addView(tvTip, tipParams);
		tvTip.setText(HGResource.getString(context, "hg_platform_unregister_phone_account"));

		final RelativeLayout agreementLayout = new RelativeLayout(context);
		agreementLayout.setId(0x1012);
		final RelativeLayout.LayoutParams layoutPrivacy = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The agreement row sits below the tip text (0x1011), with asymmetric side margins of 84
		// and 77 display units.
		layoutPrivacy.addRule(RelativeLayout.BELOW, 0x1011);
		layoutPrivacy.setMargins(HGResource.getDisplaySize(context, 84),
				HGResource.getDisplaySize(context, 58), HGResource.getDisplaySize(context, 77), 0);
		contentLayout.addView(agreementLayout, layoutPrivacy);

		final CheckBox checkBox = new CheckBox(context);
		checkBox.setId(0x1013);
		checkBox.setChecked(false);
		// The platform check mark is removed, and the background drawable alone shows the state.
		// The change listener set further down swaps that drawable between its default and
		// selected images, and a rejected confirm turns it red.
		checkBox.setButtonDrawable(null);
		checkBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));

		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				HGResource.getDisplaySize(context, 56),
				HGResource.getDisplaySize(context, 56));
		param.setMargins(0, 0, 0, 0);
		checkBox.setLayoutParams(param);
		agreementLayout.addView(checkBox, param);

		final TextView tvAgreement = new TextView(context);
		tvAgreement.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams policyParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		policyParams.setMargins(0, HGResource.getDisplaySize(context, 8), 0, 0);
		// The agreement text is laid out to the right of the checkbox (0x1013). Its small top
		// margin lines its first line up with the box.
		policyParams.addRule(RelativeLayout.RIGHT_OF, 0x1013);
		// The text is the base privacy string, with the operator agreement text appended when the
		// operator is recognised. The switch also sets mUrl. An empty or unknown operator leaves
		// only the base text and mUrl unset.
		String userPolicy = HGResource.getString(context, "hg_platform_onelogin_privacy");
		String readAgreement = "";
		mOperator = SDKConst.sOperator;
		if (!TextUtils.isEmpty(mOperator)) {
			switch (mOperator) {
				case FLAG_CM:
					readAgreement = HGResource.getString(context, "hg_platform_onelogin_cm");
					mUrl = HGResource.getString(context, "hg_platform_onelogin_cm_url");
					userPolicy += readAgreement;
					break;
				case FLAG_CT:
					readAgreement = HGResource.getString(context, "hg_platform_onelogin_ct");
					mUrl = HGResource.getString(context, "hg_platform_onelogin_ct_url");
					userPolicy += readAgreement;
					break;
				case FLAG_CU:
					readAgreement = HGResource.getString(context, "hg_platform_onelogin_cu");
					mUrl = HGResource.getString(context, "hg_platform_onelogin_cu_url");
					userPolicy += readAgreement;
					break;
				default:
					break;
			}
		}
		tvAgreement.setText(getSpannableString(context, userPolicy));
		// A custom MovementMethod is set so that the ClickableSpans built by getSpannableString
		// receive taps. The transparent highlight colour hides the tap highlight on those links.
		tvAgreement.setMovementMethod(new MovementMethod());
		tvAgreement.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
		tvAgreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,10));
		tvAgreement.setLayoutParams(policyParams);
		tvAgreement.setHighlightColor(Color.TRANSPARENT);
		tvAgreement.setId(R.id.hg_login_view_text_view_user_agreement);
		agreementLayout.addView(tvAgreement);

		// Invisible tap target, 25% of the card width and 40% of the panel height, starting 24%
		// down the panel. Taps here toggle the checkbox through the index counter, so a larger
		// area than the 56-unit box responds.
		final RelativeLayout clickAreaLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams calParams = new RelativeLayout.LayoutParams(
				(int) (ViewHelper.getWidth(context, 0.41f) * 0.25),
				(int) (dialogHeight * 0.4));
		calParams.setMargins(0, (int) (0.24 * dialogHeight), 0, 0);
		contentLayout.addView(clickAreaLayout, calParams);
		index = 0;
		clickAreaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored when Utils.isClickAllowed returns false, which debounces repeated
				// toggles.
				if(!Utils.isClickAllowed()) {
					return;
				}
				// Example: starting with index 0, the first tap checks the box and sets index to
				// 1, the second unchecks it and sets index to 2, and so on.
				if (index % 2 == 0) {
					if (checkBox != null) {
						checkBox.setChecked(true);
					}
				} else {
					if (checkBox != null) {
						checkBox.setChecked(false);
					}
				}
				index++;
			}
		});
		final Button btnConfirm = new Button(context);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isClickAllowed()) {
					return;
				}
				// The login status and the click event are recorded before the agreement check, so
				// even a confirm rejected for the unchecked box is tracked.
				LoginStatus.INSTANCE.updateStatus(1,3);
				EventProperty.obtain("hg_c_login_click")
						  .page("oneLogin")
						  .fromPage(EventPageTracker.getLastPage())
						  .loginModelAndLoginType()
						  .track();
				// Only a checked box starts the token request. Otherwise, provided the fragment is
				// still attached, a toast asks for agreement and the checkbox background turns red
				// until the next state change resets it.
				if (checkBox.isChecked()) {
					currentPhoneNumberLoginClick(context);
				} else {
					if(!isAdded()){
						return;
					}
					ToastManager.show(getActivity(), HGResource.getString(context, "hg_platform_not_agree_agreement"));
					checkBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_checkbox_red"));
				}
			}
		});
		btnConfirm.setId(0x1014);
		btnConfirm.setAllCaps(false);
		btnConfirm.setText(HGResource.getString(context, "hg_platform_phone_number_login"));
		btnConfirm.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
		btnConfirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,14));
		btnConfirm.setPadding(0, 0, 0, 0);
		// The background is cleared, and the state-list animator is set to null to drop the
		// default button elevation animation, before the custom drawable is applied.
		btnConfirm.setBackground(null);
		btnConfirm.setStateListAnimator(null);
		btnConfirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
		// The button is 80% of the card width and 16% of the panel height, placed below the
		// agreement row (0x1012).
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				(int) (ViewHelper.getWidth(context, 0.41f) * 0.8),
				(int) (dialogHeight * 0.16));
		btnParams.addRule(RelativeLayout.BELOW, 0x1012);
		btnParams.setMargins(0, HGResource.getDisplaySize(context, 20), 0, 0);
		btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		contentLayout.addView(btnConfirm, btnParams);
		// Checking or unchecking swaps both the checkbox drawable and the confirm button drawable.
		// The button therefore looks active only while the agreement is accepted, and unchecking
		// also clears the red warning background.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_sel"));
					if (btnConfirm != null) {
						btnConfirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
					}
				} else {
					buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
					if (btnConfirm != null) {
						btnConfirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
					}
				}
			}
		});
		final RelativeLayout tvLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams phoneParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The bottom row is anchored below the confirm button (0x1014). It holds two links,
		// aligned left and right, with 85 display units of side margin.
		phoneParams.addRule(RelativeLayout.BELOW, 0x1014);
		phoneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int margin = HGResource.getDisplaySize(context, 85);
		phoneParams.setMargins(margin, HGResource.getDisplaySize(context, 16), margin, 0);
		contentLayout.addView(tvLayout, phoneParams);

		final TextView tvAnother = new TextView(context);
		tvAnother.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isClickAllowed()) {
					return;
				}
				// This fragment is hidden rather than dismissed, and the agreement state is reset.
				// HGSDKLoginFragment is then opened in activityMode 2 with has_return. Its result
				// comes back through mResultCallback, which shows this page again for result 1.
				hide();
				index = 0;
				checkBox.setChecked(false);
				HGSDKLoginFragment fragment = new HGSDKLoginFragment();
				Bundle bundle = new Bundle();
				fragment.setFragmentResultCallback(mResultCallback);
				bundle.putBoolean("has_return", true);
				bundle.putInt("activityMode", 2);
				fragment.setArguments(bundle);
				Utils.showAndroidPackageFragment(getActivity(), fragment, "login_fragment");
			}
		});
		tvAnother.setText(HGResource.getString(context, "hg_platform_another_login"));
		tvAnother.setTextColor(ViewHelper.getAccentTextColor(context));
		tvAnother.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12));
		tvAnother.setBackgroundColor(Color.TRANSPARENT);
		tvAnother.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams anotherParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		anotherParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		anotherParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvLayout.addView(tvAnother, anotherParams);

		final TextView tvLoginWithPassword = new TextView(context);
		tvLoginWithPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Utils.isClickAllowed()) {
					return;
				}
				hide();
				index = 0;
				checkBox.setChecked(false);
				// Same hand-off as the link on the left, but with activityMode 3. Both links share
				// mResultCallback and the "login_fragment" tag.
				HGSDKLoginFragment fragment = new HGSDKLoginFragment();
				fragment.setFragmentResultCallback(mResultCallback);
				Bundle bundle = new Bundle();
				bundle.putBoolean("has_return", true);
				bundle.putInt("activityMode", 3);
				fragment.setArguments(bundle);
				Utils.showAndroidPackageFragment(getActivity(), fragment, "login_fragment");
			}
		});
		tvLoginWithPassword.setText(HGResource.getString(context, "hg_platform_login_with_password"));
		tvLoginWithPassword.setTextColor(ViewHelper.getAccentTextColor(context));
		tvLoginWithPassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context,12));
		tvLoginWithPassword.setBackgroundColor(Color.TRANSPARENT);
		tvLoginWithPassword.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams passwordParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		passwordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		passwordParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tvLayout.addView(tvLoginWithPassword, passwordParams);
	}

	/**
	 * Shows the loading dialog and asks OneLoginHelper for a token. Every failure branch dismisses
	 * the dialog. On success it stays up while tokenByOneLogin and getBasic run, and
	 * loginResultCallBack dismisses it for non-zero codes.
	 */
	private void currentPhoneNumberLoginClick(Context context) {
		mLoadingDialog = new LoadingDialog(context);
		mLoadingDialog.show();
		EventProperty.obtain("hg_c_oneLogin_start").track();
		OneLoginHelper.with().requestToken(new AbstractOneLoginListener() {
			@Override
			public void onResult(JSONObject jsonObject) {
				log("A++++++++++" + jsonObject.toString());
				int status;
				String processId;
				String authCode;
				String accessCode;
				try {
					// Without an integer "status", the result is dropped after printing the stack
					// trace, and no further step runs.
					status = jsonObject.getInt("status");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The end event carries the helper's status and its "msg" field. optString returns
				// an empty string when "msg" is absent.
				EventProperty.obtain("hg_c_oneLogin_end").channelCode(status).channelMsg(jsonObject.optString("msg")).track();
				// A status of 200 is success. Any other status goes to the errorCode branch.
				if (status == 200) {
					try {
						// Starts a new pre-fetch with the configured app id as soon as a token has
						// been used, so that SDKConst phone and operator data can be refreshed.
						OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
						log("A+++++2+++++" + status);
						// process_id, token and authcode all have to be present. If one is
						// missing, the JSONException is swallowed by the empty catch and
						// tokenByOneLogin is not called.
						processId = jsonObject.getString("process_id");
						accessCode = jsonObject.getString("token");
						authCode = jsonObject.getString("authcode");
						LoginAction.getInstance().tokenByOneLogin(
								"HGSDKOneLoginFragment",
								getActivity(),
								processId,
								accessCode,
								authCode,
								new HGSDKCallback() {
							@Override
							public void result(int code, String msg) {
								log("code" + code);
								// Code 0 means the exchange succeeded. getBasic then continues
								// with the page context, and its result arrives in
								// loginResultCallBack, which keeps the loading dialog only for
								// code 0.
								if (code == 0) {
									EventProperty property = EventProperty.obtain("")
																				.page(EventPageTracker.getCurrentPage())
																				.fromPage(EventPageTracker.getLastPage());
									LoginStatus.INSTANCE.updateStatus(1,3);
									LoginAction.getInstance().getBasic(getActivity(),
																		property,
																		loginResultCallBack);
								} else if (code == NetworkRequestManager.NETWORK_ERROR) {
									mLoadingDialog.dismiss();
									if(!isAdded()){
										return;
									}
									ToastManager.show(context, HGResource.getString(context, "hg_platform_network_error") + msg);
								} else {
									mLoadingDialog.dismiss();
									// Code 200100 only dismisses the loading dialog and returns,
									// without any toast.
									if (code == 200100) {
										return;
									}
									// A non-empty server message is shown as it is. Otherwise the
									// generic request-failed text is followed by the code, for
									// example "…" + 500.
									if (!TextUtils.isEmpty(msg)) {
										ToastManager.show(context, msg);
									} else {
										if(!isAdded()){
											return;
										}
										ToastManager.show(context, HGResource.getString(context, "hg_platform_request_failed_error_code") + code);
									}
								}
							}
						});
					} catch (JSONException ignore) {
					}
				} else {
					mLoadingDialog.dismiss();
					int errorCode;
					try {
						errorCode = jsonObject.getInt("errorCode");
						// errorCode -20302 is handled like a user close: result 1 goes to the game
						// callback and the dialog closes. This happens only when a game callback
						// exists. Otherwise the error falls through to the toast mapping below.
						if (errorCode == -20302 && LoginManager.getInstance().getHgLoginResultCallback() != null) {
							LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
							close();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return;
					}
					mLoadingDialog.dismiss();
					String errorMsg = "";
					try {
						errorCode = jsonObject.getInt("errorCode");
						// -20203 and -20106 share one hint, and -20202 and -20200 each have their
						// own. Any other errorCode leaves errorMsg empty, which selects the
						// generic text with the code. Each mapped case first checks isAdded before
						// it reads resources.
						switch (errorCode) {
							case -20203:
							case -20106:
								if(!isAdded()){
									return;
								}
								errorMsg = HGResource.getString(context, "hg_platform_one_login_please_check_sim");
								break;
							case -20202:
								if(!isAdded()){
									return;
								}
								errorMsg = HGResource.getString(context, "hg_platform_one_login_please_open_cellular_network");
								break;
							case -20200:
								if(!isAdded()){
									return;
								}
								errorMsg = HGResource.getString(context, "hg_platform_one_login_please_check_network");
								break;
							default:
								break;
						}
						if (!TextUtils.isEmpty(errorMsg)) {
							ToastManager.show(context, errorMsg);
						} else {
							if(!isAdded()){
								return;
							}
							ToastManager.show(context, HGResource.getString(context, "hg_platform_request_failed_error_code") + errorCode);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Toasts through getActivity(). Callers check isAdded() first, so an activity is available.
	 */
	private void errorMsg(String text) {
		ToastManager.show(getActivity(), text);
	}

	/**
	 * Builds the agreement text with one clickable span per document title. Each title string must
	 * occur in text, because a missing one gives indexOf -1 and an invalid span start.
	 */
	private SpannableStringBuilder getSpannableString(Context context, String text) {
		// Each span is placed at the first occurrence of its title in text. For example, if the
		// user-agreement title starts at index 12 and is 6 characters long, the span covers 12 to
		// 18.
		SpannableStringBuilder style = new SpannableStringBuilder(text);
		final String userAgreement = HGResource.getString(context, "hg_platform_user_agreement");
		int index = text.indexOf(userAgreement);
		ClickableSpan userAgreementSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(!Utils.isClickAllowed()) {
					return;
				}
				// Opens the agreement viewer with the title, the configured user-agreement URL,
				// the page name "oneLogin" and type 1. The privacy span uses type 2, and the
				// child-privacy and operator spans use type 3.
				new UserAgreementDialog(context,
						userAgreement,
						SDKConfig.getInstance().getUserAgreementUrl(),
						"oneLogin", 1)
								.show();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				// After the default link styling, the colour is forced to the 4D4D4D resource, and
				// the underline and shadow are removed. The other spans repeat this, so all links
				// look alike.
				super.updateDrawState(ds);
				ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
				ds.setUnderlineText(false);
				ds.clearShadowLayer();
			}
		};
		style.setSpan(userAgreementSpan,
				index,
				index + userAgreement.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		final String userPrivacy = HGResource.getString(context, "hg_platform_privacy_agreement");
		index = text.indexOf(userPrivacy);
		ClickableSpan userPrivacySpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(!Utils.isClickAllowed()) {
					return;
				}
				new UserAgreementDialog(context,
						userPrivacy,
						SDKConfig.getInstance().getUserPrivacyUrl(),
						"oneLogin", 2)
								.show();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
				ds.clearShadowLayer();
				ds.setUnderlineText(false);
			}
		};
		style.setSpan(userPrivacySpan, index, index + userPrivacy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		final String childUser = HGResource.getString(context, "hg_platform_child_privacy_agreement");
		index = text.indexOf(childUser);
		ClickableSpan childPrivacySpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if(!Utils.isClickAllowed()) {
					return;
				}
				new UserAgreementDialog(context,
						childUser,
						SDKConfig.getInstance().getChildPrivacyUrl(),
						"oneLogin", 3).show();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
				ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
				ds.clearShadowLayer();
			}
		};
		style.setSpan(childPrivacySpan,
				index,
				index + childUser.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The operator text is derived again from mOperator with the same mapping as initView, so
		// indexOf finds exactly the substring initView appended to the text.
		String readAgree = "";
		if (!TextUtils.isEmpty(mOperator)) {
			switch (mOperator) {
				case FLAG_CM:
					readAgree += HGResource.getString(context, "hg_platform_onelogin_cm");
					break;
				case FLAG_CT:
					readAgree += HGResource.getString(context, "hg_platform_onelogin_ct");
					break;
				case FLAG_CU:
					readAgree += HGResource.getString(context, "hg_platform_onelogin_cu");
					break;
				default:
					break;
			}
		}
		// The operator link is added only when both its text and mUrl exist, which happens only
		// for one of the three recognised operators.
		if (!TextUtils.isEmpty(readAgree) && !TextUtils.isEmpty(mUrl)) {
			index = text.indexOf(readAgree);
			// An effectively final copy is needed because the anonymous ClickableSpan captures it,
			// while readAgree itself is reassigned.
			final String finalReadAgree = readAgree;
			ClickableSpan operatorAgreementSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					if(!Utils.isClickAllowed()) {
						return;
					}
					new UserAgreementDialog(context,
							finalReadAgree,
							mUrl,
							"oneLogin", 3).show();
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setUnderlineText(false);
					ds.setColor(HGResource.getColor(context, "color_4D4D4D"));
					ds.clearShadowLayer();
				}
			};
			style.setSpan(operatorAgreementSpan, index, index + readAgree.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return style;
	}

	/**
	 * Fallback router used when the chain stops. With cached accounts, hasReturn true and isCancel
	 * false, it returns result 1 to the caller and dismisses. With cached accounts otherwise, it
	 * opens activityMode 1. Without cached accounts, it may refresh the pre-fetch, and then either
	 * shows another one-login page or opens activityMode 2.
	 */
	private void login() {
		if (!UserConfig.getInstance().getCacheUserInfos().isEmpty()) {
			// Example: two cached accounts, opened with has_return, and the user never abandoned a
			// step. The caller receives result 1 and this dialog closes. If isCancel had been set,
			// the account-list fragment in mode 1 would open instead.
			if (hasReturn && !isCancel) {
				if (mFragmentResultCallback != null) {
					mFragmentResultCallback.onFragmentResult(1, null);
				}
				dismissAllowingStateLoss();
			} else {
				if (getActivity() != null) {
					HGSDKLoginFragment fragment = new HGSDKLoginFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("activityMode", 1);
					fragment.setArguments(bundle);
					dismissAllowingStateLoss();
					Utils.showAndroidPackageFragment(
							getActivity(),
							fragment,
							"login_fragment");
				}
			}
		} else {
			// An invalid pre-fetch result clears the stored phone and operator before a new
			// pre-fetch starts. The check below then opens another one-login page only when the
			// result is valid and a phone number is present.
			if (!OneLoginManager.getInstance().isPreGetTokenResultValidate()) {
				SDKConst.sPhone = "";
				SDKConst.sOperator = "";
				OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
			}
			if (OneLoginManager.getInstance().isPreGetTokenResultValidate()
					&& !TextUtils.isEmpty(SDKConst.sPhone)) {
				// Opens a new one-login page with has_return false and a callback that ignores its
				// result. No dismiss of this fragment happens in this branch.
				Utils.showOneLoginFragment(getActivity(),
						false,
						new HGSDKFragmentResultCallback() {
							@Override
							public void onFragmentResult(int resultCode, Bundle data) {

							}
						});
			} else {
				if (getActivity() != null) {
					HGSDKLoginFragment fragment = new HGSDKLoginFragment();
					Bundle bundle = new Bundle();
					bundle.putInt("activityMode", 2);
					fragment.setArguments(bundle);
					dismissAllowingStateLoss();
					Utils.showAndroidPackageFragment(
							getActivity(),
							fragment,
							"login_fragment");
				}
			}
		}
	}

	/**
	 * 查询付费应用订单
	 */
	private void queryAppOrder(){
		// With paid-app mode enabled, the order query runs first and its result arrives in
		// mCallback. Otherwise the chain skips directly to the minor check, whose result goes to
		// loginCallBack.
		if (SDKConfig.getInstance().isEnablePaidApp()) {
			HashMap<String, Object> map = new HashMap<>();
			// login_model 1 and login_type 3 are the same pair passed to LoginStatus.updateStatus
			// on confirm, so the start and end events of the query line up.
			map.put("login_model",1);
			map.put("login_type",3);
			EventLogManager.getInstance().track("hg_c_queryAppOrder_start",map,"client");
			if (mLoadingDialog == null) {
				mLoadingDialog = new LoadingDialog(getActivity());
			}
			mLoadingDialog.show();
			PayAction.getInstance().queryAppOrder(getActivity(), mCallback);
		} else {
			LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
		}
	}

	/**
	 * Receives the result of the HGSDKLoginFragment opened by the bottom links. Result 1 shows
	 * this hidden page again. Any other result dismisses it and forwards 0 to this fragment's own
	 * caller.
	 */
	private HGSDKFragmentResultCallback mResultCallback = new HGSDKFragmentResultCallback() {
		@Override
		public void onFragmentResult(int resultCode, Bundle data) {
			if (resultCode == 1) {
				show();
			} else {
				dismissAllowingStateLoss();
				if (mFragmentResultCallback != null) {
					mFragmentResultCallback.onFragmentResult(0, null);
				}
			}
		}
	};

	/**
	 * 设置顶部栏
	 */
	private void setTopView(Context context, final RelativeLayout mainLayout) {
		ViewHelper.getWidth(context, 0.41f);
		RelativeLayout topLayout = new RelativeLayout(context);
		// The bar copies the card width from mainLayout's layout params and is 155 display units
		// high. The logo and button areas below are proportions of that width.
		topLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				mainLayout.getLayoutParams().width,
				HGResource.getDisplaySize(context, 155)));
		topLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));

		mainLayout.addView(topLayout);
		ImageView iconView = new ImageView(context);
		// The logo is 23.8% by 12.7% of the bar width, centred. For an 820 px bar that is 195 by
		// 104 px.
		RelativeLayout.LayoutParams iconViewLayoutParams = new RelativeLayout.LayoutParams(
				(int) (topLayout.getLayoutParams().width * 0.238),
				(int) (topLayout.getLayoutParams().width * 0.127));
		iconViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		iconView.setLayoutParams(iconViewLayoutParams);
		iconView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_logo"));
		topLayout.addView(iconView);

		RelativeLayout returnLayout = new RelativeLayout(context);
		ImageView ivBack = new ImageView(context);
		ivBack.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_back_default"));
		RelativeLayout.LayoutParams returnImageLayoutParams = new RelativeLayout.LayoutParams(
				HGResource.getDisplaySize(context, 56),
				HGResource.getDisplaySize(context, 56));
		returnImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivBack.setLayoutParams(returnImageLayoutParams);
		// The back area covers 20% of the bar width and the full bar height. It is laid out even
		// when hidden, and is made visible only when has_return was passed.
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				(int) (topLayout.getLayoutParams().width * 0.2),
				topLayout.getLayoutParams().height);
		rParams.addRule(RelativeLayout.CENTER_VERTICAL);
		returnLayout.setVisibility(View.INVISIBLE);
		if (hasReturn) {
			returnLayout.setVisibility(View.VISIBLE);
		}
		rParams.setMargins(0, 0, 0, 0);
		returnLayout.setLayoutParams(rParams);
		returnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns result 1 to the caller, if a callback was set, before dismissing.
				// The game-level login callback is not notified, unlike the close button.
				if (mFragmentResultCallback != null) {
					mFragmentResultCallback.onFragmentResult(1, null);
				}
				dismissAllowingStateLoss();
			}
		});
		returnLayout.addView(ivBack);
		topLayout.addView(returnLayout);

		RelativeLayout closeLayout = new RelativeLayout(context);
		ImageView ivClose = new ImageView(context);
		ivClose.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
		RelativeLayout.LayoutParams closeImageLayoutParams = new RelativeLayout.LayoutParams(
				(int) (topLayout.getLayoutParams().width * 0.08),
				(int) (topLayout.getLayoutParams().width * 0.08));
		closeImageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		ivClose.setLayoutParams(closeImageLayoutParams);
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				(int) (topLayout.getLayoutParams().width * 0.2),
				topLayout.getLayoutParams().height);
		closeParams.setMargins(0, 0, 0, 0);
		closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayout.setLayoutParams(closeParams);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Close notifies the game-level callback with code 1 first, then calls close().
				if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
					LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1, "");
				}
				close();
			}
		});
		closeLayout.addView(ivClose);
		topLayout.addView(closeLayout);
	}

	/**
	 * Highlights the delete-request and delete-commit timestamps from SDKConst inside msg.
	 * Continue cancels the deletion and repeats getBasic with hgSdkCallback, so the chain resumes
	 * in whichever callback raised ACCOUNT_DELETING. Abandon tracks a cancel event and calls
	 * login().
	 */
	private void showAccountDeletingDialog(String msg, HGSDKCallback hgSdkCallback) {
		SpannableStringBuilder messageBuilder = new SpannableStringBuilder(msg);
		// Each timestamp is located by indexOf in msg and gets a bold span in the accent colour.
		// For example, a 19-character timestamp at index 8 is styled from 8 to 27.
		int beginIndex = msg.indexOf(SDKConst.sDeleteRequestTs);
		int endIndex = beginIndex + SDKConst.sDeleteRequestTs.length();
		int fontColor = HGResource.getColor(getActivity(), "color_text_accent");
		ForegroundColorSpan purpleSpan = new ForegroundColorSpan(fontColor);
		messageBuilder.setSpan(purpleSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		beginIndex = msg.indexOf(SDKConst.sDeleteCommitTs);
		endIndex = beginIndex + SDKConst.sDeleteCommitTs.length();
		fontColor = HGResource.getColor(getActivity(), "color_text_accent");
		purpleSpan = new ForegroundColorSpan(fontColor);
		messageBuilder.setSpan(purpleSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// The spans are built first, but the dialog is created only while the fragment is
		// attached, because it needs getActivity().
		if (!isAdded()) {
			return;
		}
		tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
					   .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
					   .setNoticeText(messageBuilder)
					   .setNoticeOnLeft()
					   .isClose(true)
					   .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_continue_login"))
					   .setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_abandon_login"))
					   .setDialogCallBack((type, dialogFragment) -> {
							if (type == SDKConst.DialogCallBackType.YES) {
								mLoadingDialog = new LoadingDialog(getActivity());
								mLoadingDialog.show();
								LoginAction.getInstance().cancelDeleteAccount(getActivity(), new HGSDKCallback() {
									@Override
									public void result(int code, String msg) {
										if (mLoadingDialog != null) {
											mLoadingDialog.dismiss();
										}
										// Success dismisses the notice before getBasic runs again.
										// On failure the notice stays open, so the user can retry.
										if (code == 0) {
											dialogFragment.dismissAllowingStateLoss();
											EventProperty property = EventProperty.obtain("")
																					  .page(EventPageTracker.getCurrentPage())
																					  .fromPage(EventPageTracker.getLastPage());
											LoginAction.getInstance().getBasic(getActivity(),
																				property,
																				hgSdkCallback);
										} else {
											// Request and network failures get the network-error
											// prefix before the server message. If the result is
											// still empty, the generic request-failed text with
											// the code is shown.
											if (code == LoginAction.REQUEST_FAILED || code == NetworkRequestManager.NETWORK_ERROR) {
												msg = HGResource.getString(getActivity(), "hg_platform_network_error") + msg;
											}
											if (TextUtils.isEmpty(msg)) {
												ToastManager.show(getActivity(),
																   HGResource.getString(getActivity(),
																		   "hg_platform_request_failed_error_code")
																		   + code);
											} else {
												ToastManager.show(getActivity(), msg);
											}
										}
									}
								});

							} else {
								HashMap<String, Object> map = new HashMap<>();
								map.put("page","deleteOpenidLogin");
								EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click",map,"ui");
								dialogFragment.dismissAllowingStateLoss();
								login();
							}
						});
		tipsDialog.show();

	}

	/**
	 * Receives results that this page reports back: 1 from back or from login()'s return branch,
	 * and 0 after a completed grant.
	 */
	public void setFragmentCallback(HGSDKFragmentResultCallback callback) {
		mFragmentResultCallback = callback;
	}

	/**
	 * Result handler for the verification fragment opened on code 200105. Result 0 continues like
	 * a getBasic success: the app-order query, or the agreement update when the user's agreement
	 * is not the latest. Any other result marks isCancel, if accounts are cached, and calls
	 * login().
	 */
	private class VerifyResultCallback implements HGSDKFragmentResultCallback {
		@Override
		public void onFragmentResult(int resultCode, Bundle data) {
			if (resultCode == 0) {
				isOpenVerify = true;
				if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
					queryAppOrder();
				} else {
					loginCallBack.result(200109,"");
				}
			} else {
				if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
					isCancel = true;
				}
				login();
			}
		}
	}

	/**
	 * Another device confirmed this page's scan-login code: its token goes on through the chain.
	 */
	public void loginWithToken(String token) {
		// The token is stored before getBasic runs. The loading dialog is reused if one exists.
		// The result then enters loginResultCallBack, the same step a one-login token exchange
		// reaches.
		UserConfig.getInstance().setToken(token);
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(getActivity());
		}
		mLoadingDialog.show();
		EventProperty property = EventProperty.obtain("")
				.page(EventPageTracker.getCurrentPage())
				.fromPage(EventPageTracker.getLastPage());
		LoginAction.getInstance().getBasic(getActivity(), property, loginResultCallBack);
	}

	/**
	 * Handles the getBasic result. Code 0 keeps the loading dialog and moves on to the agreement
	 * check and the order query. Every other code dismisses it first and then shows a message, a
	 * dialog or another fragment.
	 */
	private HGSDKCallback loginResultCallBack = new HGSDKCallback() {

		@Override
		public void result(int code, String msg) {
			log("loginResultCallBack code +++++++++++++" + code);
			isOpenAgreement = false;
			isOpenVerify = false;
			if(code != 0){
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
				}
			}
			switch (code) {
				case 0:
					// A user whose agreement is not the latest is routed into loginCallBack's
					// 200109 case, which shows the agreement-update page before the order query
					// runs.
					if (UserConfig.getInstance().getUserInfo().isLatestUserAgreement) {
						queryAppOrder();
					} else {
						loginCallBack.result(200109,"");
					}
					break;
				case LoginAction.REQUEST_FAILED:
					if(!isAdded()){
						return;
					}
					errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + msg);
					break;
				case LoginAction.BANNED:
					// The page is hidden while the ban notice is shown. The end time and the
					// reason in SDKConst are highlighted only when both are non-empty, and confirm
					// goes to login().
					hide();
					SpannableStringBuilder messageBuilder = new SpannableStringBuilder(msg);
					if (!TextUtils.isEmpty(SDKConst.sBanEndTs) && !TextUtils.isEmpty(SDKConst.sBanReason)) {
						int beginIndex = msg.indexOf(SDKConst.sBanEndTs);
						int endIndex = beginIndex + SDKConst.sBanEndTs.length();
						int fontColor = HGResource.getColor(getActivity(), "color_text_accent");
						ForegroundColorSpan purpleSpan = new ForegroundColorSpan(fontColor);
						messageBuilder.setSpan(purpleSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						messageBuilder.setSpan(
								new StyleSpan(Typeface.BOLD),
								msg.indexOf(SDKConst.sBanEndTs),
								msg.indexOf(SDKConst.sBanEndTs) + SDKConst.sBanEndTs.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						int beginPunishmentIndex = msg.indexOf(SDKConst.sBanReason);
						int endPunishmentIndex = beginPunishmentIndex + SDKConst.sBanReason.length();
						int punishmentFontColor = HGResource.getColor(getActivity(), "color_text_accent");
						ForegroundColorSpan punishmentPurpleSpan = new ForegroundColorSpan(punishmentFontColor);
						messageBuilder.setSpan(punishmentPurpleSpan, beginPunishmentIndex, endPunishmentIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						messageBuilder.setSpan(
								new StyleSpan(Typeface.BOLD),
								msg.indexOf(SDKConst.sBanReason),
								msg.indexOf(SDKConst.sBanReason) + SDKConst.sBanReason.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					if(!isAdded()){
						return;
					}
					tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
										 .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
										 .setNoticeText(messageBuilder)
										 .setNoticeOnLeft()
										 .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_app_has_paid_game_btn"))
										 .setClickListener(new TipsDialog.OnClickListener() {
											 @Override
											 public void onConfirmClick() {
												 if (tipsDialog != null) {
													 tipsDialog.dismiss();
												 }
												 login();
											 }

											 @Override
											 public void onCancelClick() {

											 }
										 });
					tipsDialog.show();
					break;
				case NetworkRequestManager.NETWORK_ERROR:
					if(!isAdded()){
						return;
					}
					errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
					break;
				case 200100:
					if(!isAdded()){
						return;
					}
					errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + "200100");
					break;
				// The cached account matching the current token is removed, and the server message
				// is toasted. The chain stops here, with no fallback navigation.
				case 200101:
					// token过期
					UserConfig.getInstance().removeUserCacheByToken(
							getActivity(),
							UserConfig.getInstance().getToken(),
							"ongLogin->basic->loginResultCallBack->TOKEN_ERROR");
					ToastManager.show(getActivity(), msg);
					break;
				case LoginAction.ACCOUNT_DELETING:
					hide();
					// Passing loginResultCallBack means that a successful cancellation of the
					// deletion repeats getBasic and lands back in this same switch.
					showAccountDeletingDialog(msg, loginResultCallBack);
					break;
				case 200105:
					hide();
					HGSDKVerifyFragment verifyFragment = new HGSDKVerifyFragment();
					// The verify fragment's result is handled by VerifyResultCallback, which either
					// continues the login or calls login().
					verifyFragment.setFragmentCallback(new VerifyResultCallback());
					Utils.showAndroidPackageFragment(getActivity(), verifyFragment, "verify_fragment");
					break;
				default:
					if (!isAdded()) {
						return;
					}
					String errorMsg = msg;
					if (TextUtils.isEmpty(msg)) {
						errorMsg = HGResource.getString(
								getActivity(), "hg_platform_request_failed_error_code") + code;
					}
					errorMsg(errorMsg);
					break;
			}
		}
	};

	/**
	 * Handles the minor check, the OAuth code request and the steps that feed into them. Code 0
	 * from the minor check requests the OAuth code with this same callback. That second call ends
	 * in GRANT_SUCCESS or in one of the error cases below.
	 */
	private HGSDKCallback loginCallBack = new HGSDKCallback() {
		@Override
		public void result(int code, String msg) {
			log("loginCallBack code++++++++++" + code + "++++++++++++msg++++++++" + msg);
			// Any non-zero code dismisses the loading dialog. Code 0 keeps it, or creates it,
			// because another request follows.
			if (code != 0 && mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			switch (code) {
				case 0:
					if(mLoadingDialog == null){
						mLoadingDialog = new LoadingDialog(getActivity());
					}
					mLoadingDialog.show();
					hide();
					LoginAction.getInstance().getOauth2Code(getActivity(), loginCallBack);
					break;
				case LoginAction.REQUEST_FAILED:
					if(!isAdded()){
						return;
					}
					errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + msg);
					break;
				case 106:
					if(!isAdded()){
						return;
					}
					// The code 106 notice only offers confirm. Confirm marks isCancel, when
					// accounts are cached, and routes through login().
					tipsDialog = new TipsDialog(getActivity(),
							SDKConst.DialogSizeType.MIDDLE,
							SDKConst.DialogButtonType.TIPS,
							false,
							false,
							3,
							false)
										 .setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
										 .setNoticeText(msg)
										 .setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_confirm"))
										 .setClickListener(new TipsDialog.OnClickListener() {
											 @Override
											 public void onConfirmClick() {
												 if (tipsDialog != null) {
													 tipsDialog.dismiss();
												 }
												 if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
													 isCancel = true;
												 }
												 login();
											 }

											 @Override
											 public void onCancelClick() {

											 }
										 });
					tipsDialog.show();
					break;
				case NetworkRequestManager.NETWORK_ERROR:
					// Routes away first and then toasts the network error. The isAdded check stops
					// the toast if that routing detached this fragment.
					if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
						isCancel = true;
					}
					login();
					if(!isAdded()){
						return;
					}
					errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
					break;
				// Completed login. The loading dialog is dismissed, auto-login is enabled when
				// configured, a new pre-fetch starts, and the welcome view is shown. The dialog is
				// then closed before the game callback receives 0 with msg and this fragment's
				// caller receives 0.
				case LoginAction.GRANT_SUCCESS:
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
					}
					if (getActivity() != null) {
						if (SDKConfig.getInstance().getEnableAutoLogin()) {
							UserConfig.getInstance().setIsAutoLogin(getActivity(), true);
						}
					}
					OneLoginManager.getInstance().preGetToken(SDKConfig.getInstance().getOneLoginAppId());
					Utils.showWelcomeView(getActivity());
					close();
					if (LoginManager.getInstance().getHgLoginResultCallback() != null) {
						LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(0, msg);
					}
					if (mFragmentResultCallback != null) {
						mFragmentResultCallback.onFragmentResult(0, null);
					}
					break;
				// Code 200100 silently falls back to login(), with no message.
				case 200100:
					login();
					if(!isAdded()){
						return;
					}
					break;
				case 200101:
					// token过期
					ToastManager.show(getActivity(), msg);
					UserConfig.getInstance().removeUserCacheByToken(
							getActivity(),
							UserConfig.getInstance().getToken(),
							"ongLogin->grant->loginCallBack->TOKEN_ERROR");
					break;
				case LoginAction.ACCOUNT_DELETING:
					hide();
					// loginCallBack is passed here, so after the deletion is cancelled, getBasic's
					// result comes back to this switch, not to loginResultCallBack.
					showAccountDeletingDialog(msg, loginCallBack);
					break;
				case 200103:
					hide();
					// Records the anti-addiction exposure with its source page before the notice
					// opens. Confirm dismisses the loading dialog and falls back to login().
					HashMap<String, Object> map = new HashMap<>();
					map.put("page", "antiAddiction");
					map.put("from_page", "oneLogin");
					EventLogManager.getInstance().track(
							"hg_ui_antiAddiction_exposure",
							map,
							"ui");
					if(!isAdded()){
						return;
					}
					tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.TIPS)
											.setTitle(HGResource.getString(getActivity(),
											   "hg_platform_anti_addiction_notice_title"))
											.setNoticeOnLeft()
											.setNoticeText(HGResource.getString(getActivity(),
											   "hg_platform_anti_addiction_notice_text"))
											.setConfirmButtonText(HGResource.getString(getActivity(),
											   "hg_platform_confirm"))
											.setClickListener(new TipsDialog.OnClickListener() {
												@Override
												public void onConfirmClick() {
													mLoadingDialog.dismiss();
													login();
												}
												@Override
												public void onCancelClick() {
												}
											});
					tipsDialog.show();
					break;
				case 200105:
					hide();
					HGSDKVerifyFragment verifyFragment = new HGSDKVerifyFragment();
					verifyFragment.setFragmentCallback(new VerifyResultCallback());
					Utils.showAndroidPackageFragment(getActivity(), verifyFragment, "verify_fragment");
					break;
				case LoginAction.GAME_DATA_DELETED:
					if(!isAdded()){
						return;
					}
					// Span positions are taken from the unfilled template but applied to msg. For
					// example, "{time}" at 5 and "{time2}" at 30 give highlighted ranges 5–24 and
					// 43–62.
					String noticeText = HGResource.getString(getActivity(), "hg_platform_delete_game_data_recover_notice");
					// each time placeholder is replaced by a 19-character timestamp, so "{time}" (6 chars) shifts "{time2}" by 13
					int beginIndex = noticeText.indexOf("{time}");
					int commitTimeIndex = noticeText.indexOf("{time2}") + 13;
					SpannableStringBuilder messageBuilder = new SpannableStringBuilder(msg);
					ForegroundColorSpan purpleSpan = new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent"));
					int endIndex = beginIndex + 19;
					messageBuilder.setSpan(purpleSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ForegroundColorSpan commitTimeSpan = new ForegroundColorSpan(HGResource.getColor(getActivity(), "color_text_accent"));
					int commitTimeEndIndex = commitTimeIndex + 19;
					messageBuilder.setSpan(commitTimeSpan, commitTimeIndex, commitTimeEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					messageBuilder.setSpan(new StyleSpan(Typeface.BOLD), commitTimeIndex, commitTimeEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tipsDialog = new TipsDialog(getActivity(), SDKConst.DialogSizeType.MIDDLE, SDKConst.DialogButtonType.CONFIRM)
										.setTitle(HGResource.getString(getActivity(), "hg_platform_system_notice"))
										.setNoticeText(messageBuilder)
										.setNoticeOnLeft()
										.isClose(true)
										.setConfirmButtonText(HGResource.getString(getActivity(), "hg_platform_continue_login"))
										.setCancelButtonText(HGResource.getString(getActivity(), "hg_platform_abandon_login"))
										.setClickListener(new TipsDialog.OnClickListener() {
											@Override
											public void onConfirmClick() {
												// Confirm cancels the unbinding. On success the
												// order query restarts the chain, while failures
												// keep the notice open with a network or server
												// message.
												mLoadingDialog = new LoadingDialog(getActivity());
												mLoadingDialog.show();
												LoginAction.getInstance().cancelUnbind(getActivity(), new HGSDKCallback() {
													@Override
													public void result(int code, String msg) {
														mLoadingDialog.dismiss();
														switch (code) {
															case 0:
																if (tipsDialog != null) {
																	tipsDialog.dismiss();
																}
																queryAppOrder();
																break;
															case LoginAction.REQUEST_FAILED:
															case NetworkRequestManager.NETWORK_ERROR:
																if(!isAdded()){
																	return;
																}
																errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
																break;
															default:
																if(!isAdded()){
																	return;
																}
																if (!TextUtils.isEmpty(msg)) {
																	errorMsg(msg);
																} else {
																	errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
																}
																break;
														}
													}
												}, true);
											}
											@Override
											public void onCancelClick() {
												// Abandon records the cancel click and closes the
												// notice, then marks isCancel when accounts are
												// cached and falls back to login().
												HashMap<String, Object> hashMap = new HashMap<>();
												hashMap.put("page","deleteOpenidLogin");
												EventLogManager.getInstance().track("hg_ui_deleteOpenidLogin_cancel_click",hashMap,"ui");
												if (tipsDialog != null) {
													tipsDialog.dismiss();
												}
												if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
													isCancel = true;
												}
												login();
											}
										});
					tipsDialog.show();
					break;
				case 200109:
					hide();
					// Shows the agreement-update page. Accepting it sends updateAgreement and, on
					// success, closes the page and continues with the order query. Declining
					// records a cancel event, sets isCancel when accounts are cached and falls
					// back to login().
					Utils.showAgreementUpdate(getActivity(), new AgreementUpdateFragment.OnClickListener() {
						@Override
						public void onConfirmClick(AgreementUpdateFragment fragment) {
							mLoadingDialog = new LoadingDialog(getActivity());
							mLoadingDialog.show();
							LoginAction.getInstance().updateAgreement(getActivity(), new HGSDKCallback() {
								@Override
								public void result(int code, String msg) {
									mLoadingDialog.dismiss();
									switch (code) {
										case 0:
											if(fragment != null){
											    fragment.dismissAllowingStateLoss();
											}
											queryAppOrder();
											break;
										case LoginAction.REQUEST_FAILED:
										case NetworkRequestManager.NETWORK_ERROR:
											if(!isAdded()){
												return;
											}
											errorMsg(HGResource.getString(getActivity(), "hg_platform_network_error") + msg);
											break;
										default:
											if(!isAdded()){
												return;
											}
											if ( !TextUtils.isEmpty(msg)) {
												errorMsg(msg);
											} else {
												errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
											}
											break;
									}
								}
							}, true);
						}

						@Override
						public void onCancelClick() {
							HashMap<String, Object> hashMap = new HashMap<>();
							hashMap.put("page","privacyupdate");
							EventLogManager.getInstance().track("hg_ui_privacyUpdate_cancel_click",hashMap,"ui");
							if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
								isCancel = true;
							}
							login();
						}
					});
					isOpenAgreement = true;
					break;
				case 400001:// 测试设备绑定
					// The handler receives a loading proxy that maps show and dismiss onto
					// mLoadingDialog, creating the dialog if needed. It also receives a route
					// proxy that maps to login(), and loginCallBack itself for continuing
					// afterwards.
					StatusCodeHandler.INSTANCE.handlerTestDeviceBind(
							getActivity(),
							msg,
							new HGLoadingProxy() {
								@Override
								public void dismiss() {
									if (mLoadingDialog != null) {
										mLoadingDialog.dismiss();
									}
								}

								@Override
								public void show() {
									if (mLoadingDialog == null) {
										mLoadingDialog = new LoadingDialog(getActivity());
									}
									mLoadingDialog.show();
								}
							},
							new HGLoginProxy() {
								@Override
								public void routeToQuickLoginPage() {
									login();
								}
							},
							loginCallBack);
					break;
				case 400002:// 测试设备绑定数量上限
					StatusCodeHandler.INSTANCE.handlerTestDeviceBindNumLimit(getActivity(), new HGLoginProxy() {
						@Override
						public void routeToQuickLoginPage() {
							login();
						}
					});
					break;
				case 400004:// 游戏设备绑定数量达到上限
					StatusCodeHandler.INSTANCE.handlerGameDeviceBindNumLimit(getActivity(), new HGLoginProxy() {
						@Override
						public void routeToQuickLoginPage() {
							login();
						}
					});
					break;
				default:
					// Unmatched codes fall back to login() first. The server message, or the
					// generic text with the code, is shown only if the fragment is still attached.
					if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
						isCancel = true;
					}
					login();
					if(!isAdded()){
						return;
					}
					if ( !TextUtils.isEmpty(msg)) {
						errorMsg(msg);
					} else {
						errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
					}
					break;
			}
		}
	};

	/**
	 * Handles the app-order query result. The end event records the code and the paid flag, and
	 * the loading dialog is then dismissed. An already-paid app goes on to the minor check. An
	 * unpaid app shows the purchase page, whose result 0 resumes the chain.
	 */
	HGSDKCallback mCallback = new HGSDKCallback() {
		@Override
		public void result(int code, String msg) {
			HashMap<String, Object> map = new HashMap<>();
			map.put("login_model",1);
			map.put("login_type",3);
			map.put("paid_app", SDKConst.PaidApp.isPaidApp);
			map.put("hg_s_status",String.valueOf(code));
			EventLogManager.getInstance().track("hg_c_queryAppOrder_end",map,"client",true);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			if (code == 0) {
				log("SDKConfig.getInstance().isEnablePaidApp():"
						+ SDKConst.PaidApp.isPaidApp);
				if (SDKConst.PaidApp.isPaidApp) {
					LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
				} else {
					String appName = SDKConfig.getInstance().getAppName();
					String appAmount = SDKConfig.getInstance().getAppAmount();
					// Without an app name or price, the purchase page cannot be built, so the flow
					// falls back to login() instead.
					if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(appAmount)) {
						mLoadingDialog.dismiss();
						if (UserConfig.getInstance().getCacheUserInfos().size() > 0) {
							isCancel = true;
						}
						login();
						return;
					}
					if(!isAdded()){
						return;
					}
					String content = HGResource.getString(getActivity(), "hg_platform_app_paid_game_title");
					// Every literal "game" in the title resource is replaced by the configured app
					// name, and the price is parsed as a double for the exposure event.
					content = content.replace("game", appName);
					double amount = Double.parseDouble(appAmount);
					HashMap<String, Object> paramMap = new HashMap<>();
					paramMap.put("page","appPurchase");
					paramMap.put("from_page", "oneLogin");
					paramMap.put("product_price",amount);
					paramMap.put("product_id","");
					paramMap.put("order_data","appPurchase");
					EventLogManager.getInstance().track(
							"hg_ui_appPurchase_exposure",
							paramMap,
							"ui");
					hide();
					// Only purchase result 0 continues to the minor check. Other results leave
					// this fragment hidden.
					Utils.showAppPayFragment(getActivity(), new HGSDKFragmentResultCallback() {
						@Override
						public void onFragmentResult(int resultCode, Bundle data) {
							if (resultCode == 0) {
								LoginAction.getInstance().checkIsMinor(getActivity(), loginCallBack);
							}
						}
					});
				}
			} else if (code == 100000) {
				// Code 100000 and every other non-zero code set isCancel without checking the
				// cache, then route through login(). Code 100000 toasts the network error, the
				// others toast the message or the generic text with the code.
				mLoadingDialog.dismiss();
				isCancel = true;
				login();
				if(!isAdded()){
					return;
				}
				ToastManager.show(
						getActivity(),
						HGResource.getString(getActivity(),
								"hg_platform_network_error") + msg);
			} else {
				mLoadingDialog.dismiss();
				isCancel = true;
				login();
				if(!isAdded()){
					return;
				}
				if (!TextUtils.isEmpty(msg)) {
					errorMsg(msg);
				} else {
					errorMsg(HGResource.getString(getActivity(), "hg_platform_request_failed_error_code") + code);
				}
			}
		}
	};

	@Override
	public void onDialogPageResume() {
		super.onDialogPageResume();
		// Each return to this page records an exposure event, with the previous page taken from
		// EventPageTracker.
		EventProperty.obtain("hg_ui_oneLogin_exposure")
				   .page("oneLogin")
				   .fromPage(EventPageTracker.getLastPage())
				   .track();
	}

	@Override
	public String onDialogPageName() {
		// Matches the "oneLogin" page name used in this fragment's events.
		return "oneLogin";
	}

	@Override
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		super.onMultiWindowModeChanged(isInMultiWindowMode);
		// Entering multi-window mode ends the login: the game receives code 1, and the dialog is
		// dismissed.
		if(isInMultiWindowMode){
			if(LoginManager.getInstance().getHgLoginResultCallback() != null){
				LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1,"");
			}
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// SDKConst.mOrientation is compared with the new orientation. Any difference ends the
		// login with code 1 instead of rebuilding the view.
		int initOrientation = SDKConst.mOrientation;
		int newOrientation = newConfig.orientation;
		if(initOrientation != newOrientation){
			if(LoginManager.getInstance().getHgLoginResultCallback() != null){
				LoginManager.getInstance().getHgLoginResultCallback().onHGSDKLoginResult(1,"");
			}
			dismissAllowingStateLoss();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		SDKConst.isOneLoginViewShow = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SDKConst.isOneLoginViewShow = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new receiver object is made on each resume. It dismisses the dialog only for the
		// action "Exit_OneLogin_Fragment_" followed by the package name, and checks the action
		// again because onReceive gets the raw intent.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				if (!(TextUtils.isEmpty(action)) && action.equals("Exit_OneLogin_Fragment_" + context.getPackageName())) {
					dismissAllowingStateLoss();
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		if (getActivity() != null) {
			intentFilter.addAction("Exit_OneLogin_Fragment_" + getActivity().getPackageName());
			// From Android 13 (TIRAMISU) a registration flag is required. RECEIVER_NOT_EXPORTED
			// limits delivery to broadcasts from the app itself, and older versions use the
			// two-argument call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(
						broadcastReceiver,
						intentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(broadcastReceiver, intentFilter);
			}
		}
		// If BaseFragment reports this page as hidden, hide() is applied again after resume, so a
		// page hidden behind another fragment stays hidden.
		if (isHide()) {
			hide();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			// Unregistering is paired with the registration in onResume. The catch absorbs the
			// exception thrown when the receiver was never registered, which happens when
			// getActivity() was null during resume.
			try {
				if (broadcastReceiver != null) {
					getActivity().unregisterReceiver(broadcastReceiver);
					broadcastReceiver = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
