/*
 * Builds a login dialog in code. The view is a RelativeLayout holding one vertical LinearLayout.
 * Child 0 of that layout is a top bar with return, logo and close, and child 1 is a body chosen by
 * an int state: 1 is quick login with a cached account, 2 is phone number and auth code, and 3 is
 * account and password. refreshView swaps child 1 for another state's body. The fields mAccount,
 * mPass, mPhone and mCode are kept current by text watchers and carry typed text into the next
 * body. Buttons get resource ids here but no click handlers.
 */
package com.quadavio.platform.hgsdk.module.login.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.statistic.LoginStatus;
import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.WidgetUtils;

import java.lang.ref.WeakReference;

/**
 * Every child is sized from the root's pixel width and height, which are worked out once from the
 * screen orientation. Many sizes below are fractions of those two numbers. Layout params carry
 * explicit pixel widths, so builders can read getLayoutParams().width before any layout pass, when
 * getWidth() would still be 0.
 */
public class HGSDKLoginView extends RelativeLayout {
  /**
   * Text sizes in pixels, converted from 14, 12 and 10 sp. They are static, so all instances share
   * the last values computed, and in this class only init(Context, int) assigns them. They must be
   * set before a body is built, because every builder reads them when it creates text views.
   */
  private static int textSizeL;
  private static int textSizeM;
  private static int textSizeS;

  /**
   * Kept because refreshView and getRecentLoginItemView take no Context argument and build their
   * views with this one.
   */
  private Context mContext;
  /**
   * Vertical container whose child 0 is the top bar and child 1 the current body. refreshView
   * depends on that order because it removes and re-inserts at index 1. It stays null until init
   * runs, and refreshView returns early in that case.
   */
  private LinearLayout mRootView = null;
  /**
   * The state whose body is currently shown (1, 2 or 3). init sets it, and refreshView sets it
   * even when the state matched no case.
   */
  private int viewState;
  /**
   * Tap counter for the hidden area in the auth-code and password bodies. Its parity decides
   * whether the next tap checks or unchecks the agreement box, and each body build resets it to 0.
   */
  private int mIndex = 0;
  /**
   * Last typed account, kept in sync by the account field's watcher. The auth-code body reads it
   * to prefill the phone field, and the password body overwrites it with mPhone when mPhone is
   * non-empty.
   */
  private String mAccount;
  private String mPass;
  /**
   * Last typed phone number from the auth-code body. The password body uses it first when
   * prefilling the account field.
   */
  private String mPhone;
  private String mCode;
  /**
   * Root size for the body builders, assigned only in init(Context, int). refreshView passes it
   * on, so a swap uses the same width and height as the first build.
   */
  private LayoutParams mRootViewLp;
  /**
   * Adapter handed to the account-list ListView built in getAutoLoginView. The one-argument
   * constructor leaves it null, which leaves that list without an adapter.
   */
  private HGSDKLoginFragment.CacheAccountListAdapter cacheAccountListAdapter;
  /**
   * Held weakly, so this view does not keep the dialog fragment reachable. get() returns null once
   * the fragment has been collected, and also when the one-argument constructor left the reference
   * unset.
   */
  private WeakReference<DialogFragment> mDialogFragmentRef;

  /**
   * Builds only the quick-login body, with no dialog fragment and no account adapter.
   */
  public HGSDKLoginView(Context context) {
    super(context);
    mContext = context;
    // The outer view fills its parent and centres itself; the rounded root inside gets its own
    // fixed size in init.
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.addRule(CENTER_IN_PARENT);
    setLayoutParams(params);
    init(context);
  }

  /**
   * Main entry point. The fragment and adapter are stored before init runs, because the bodies
   * that init builds read them.
   */
  public HGSDKLoginView(Context context, DialogFragment dialogFragment, int state,
      HGSDKLoginFragment.CacheAccountListAdapter adapter) {
    super(context);
    mContext = context;
    mDialogFragmentRef = new WeakReference<>(dialogFragment);
    cacheAccountListAdapter = adapter;
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.addRule(CENTER_IN_PARENT);
    setLayoutParams(params);
    init(context, state);
  }

  /**
   * Builds the root and the quick-login body without touching the static text sizes or
   * mRootViewLp, so the body uses whatever text sizes an earlier init(Context, int) left.
   */
  private void init(Context context) {
    mRootView = new LinearLayout(context);
    mRootView.setOrientation(LinearLayout.VERTICAL);
    mRootView.setId(R.id.hg_login_view_layout_background_view);
    mRootView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
    LayoutParams params;
    // In portrait the dialog width is taken from ViewHelper.getHeight and in landscape from
    // getWidth, both at 0.41, and height is width divided by 1.08. For example, 820 gives a height
    // of (int)(820 / 1.08) = 759.
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      params =
          new LayoutParams(
              ViewHelper.getHeight(context, 0.41f),
              (int) (ViewHelper.getHeight(context, 0.41f) / 1.08));
    } else {
      params =
          new LayoutParams(
              ViewHelper.getWidth(context, 0.41f),
              (int) (ViewHelper.getWidth(context, 0.41f) / 1.08));
    }
    params.addRule(CENTER_IN_PARENT);
    mRootView.setLayoutParams(params);
    // The top bar must be added first so that it sits at index 0 and the body at index 1.
    mRootView.addView(getTopView(context, mRootView));
    // Quick login is the only body this path builds, so viewState is fixed at 1 to match it.
    viewState = 1;
    mRootView.addView(getAutoLoginView(context, params));
    addView(mRootView);
  }

  /**
   * Builds the root and then the body for state. Values other than 1, 2 and 3 produce a root
   * holding only the top bar.
   */
  private void init(Context context, int state) {
    mRootView = new LinearLayout(context);
    mRootView.setId(R.id.hg_login_view_layout_background_view);
    mRootView.setOrientation(LinearLayout.VERTICAL);
    mRootView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
    // Making the root focusable in touch mode lets the container itself hold focus, rather than an
    // EditText inside it.
    mRootView.setFocusable(true);
    mRootView.setFocusableInTouchMode(true);
    int width;
    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      width = ViewHelper.getHeight(context, 0.41f);
    } else {
      width = ViewHelper.getWidth(context, 0.41f);
    }
    // For example, width 820 gives a height of (int)(820 / 1.08f) = 759. These two numbers drive
    // every fraction in the body builders.
    mRootViewLp =
        new LayoutParams(
            width,
            (int) (width / 1.08f));
    mRootViewLp.addRule(CENTER_IN_PARENT);
    mRootView.setLayoutParams(mRootViewLp);
    // Assigned before the switch below because the builders read these sizes while creating views.
    textSizeL = Utils.sp2Pixel(context, 14);
    textSizeM = Utils.sp2Pixel(context, 12);
    textSizeS = Utils.sp2Pixel(context, 10);
    // The top bar goes in at index 0 before the switch inserts the body explicitly at index 1.
    mRootView.addView(getTopView(context, mRootView));
    switch (state) {
      case 1:
        // quick login with a cached account
        LoginStatus.INSTANCE.updateStatus(2, 0);
        mRootView.addView(getAutoLoginView(mContext, mRootViewLp), 1);
        // The page is pushed before the exposure event is built, so the fromPage value is whatever
        // EventPageTracker.getLastPage reports after this push.
        EventPageTracker.pushPage("quickLogin");
        EventProperty.obtain("hg_ui_quickLogin_exposure")
            .page("quickLogin")
            .fromPage(EventPageTracker.getLastPage())
            .track();
        break;
      case 2:
        // phone number and auth code login
        LoginStatus.INSTANCE.updateStatus(1, 1);
        mRootView.addView(getAuthCodeLoginView(mContext, mRootViewLp), 1);
        EventPageTracker.pushPage("login");
        EventProperty.obtain("hg_ui_login_exposure")
            .page("login")
            .fromPage(EventPageTracker.getLastPage())
            .track();
        break;
      case 3:
        // account and password login
        LoginStatus.INSTANCE.updateStatus(1, 2);
        mRootView.addView(getPasswordLoginView(mContext, mRootViewLp), 1);
        EventPageTracker.pushPage("password");
        EventProperty.obtain("hg_ui_password_exposure")
            .page("password")
            .fromPage(EventPageTracker.getLastPage())
            .track();
        break;
      default:
    }
    // Recorded after the body is built, and recorded for unmatched states too.
    viewState = state;
    addView(mRootView);
  }

  /**
   * Adds a QR image pinned to the container's bottom-left corner. Its square side comes from
   * ViewHelper.getWidth(context, 0.0625f). content is the text handed to
   * WidgetUtils.createQRCodeView.
   */
  private void addQRCodeView(Context context, RelativeLayout mainContainer, String content) {
    int qrCodeSize = ViewHelper.getWidth(context, 0.0625f);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(qrCodeSize, qrCodeSize);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    // Passes the fragment held by the weak reference, which is null after collection. A null image
    // from createQRCodeView means nothing is added.
    ImageView iv = WidgetUtils.createQRCodeView(context, content, mDialogFragmentRef.get());
    if (iv!=null) {
      mainContainer.addView(iv, lp);
    }
  }

  /**
   * Builds the phone and auth-code body. A column 79.78% of the dialog width holds the spacer,
   * phone row, spacer, code row, spacer, agreement, spacer, login button and a bottom link row. A
   * hidden tap area is laid over this column.
   */
  private RelativeLayout getAuthCodeLoginView(Context context, LayoutParams lp) {
    RelativeLayout mainContainer = new RelativeLayout(context);
    mainContainer.setId(R.id.hg_login_view_layout_auth_code_login_view_background);
    mainContainer.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
    // Width matches the root, and the height fills what the top bar leaves in the root.
    mainContainer.setLayoutParams(new LayoutParams(lp.width, LayoutParams.MATCH_PARENT));

    addQRCodeView(context, mainContainer, "auth code");
    LinearLayout mainLayout = new LinearLayout(context);
    // For example, with container width 820 the column is (int)(820 × 0.7978) = 654 px wide. All
    // rows below take this width.
    LayoutParams mainLayoutRp =
        new LayoutParams(
            (int) (mainContainer.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayoutRp.addRule(CENTER_HORIZONTAL);
    mainLayout.setGravity(Gravity.CENTER);
    mainLayoutRp.setMargins(0, 0, 0, 0);
    mainLayout.setLayoutParams(mainLayoutRp);

    // Transparent spacer at 4.375% of the dialog height, e.g. (int)(759 × 0.04375) = 33 px.
    ImageView mainLayoutPrivateView = new ImageView(context);
    mainLayoutPrivateView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.04375)));
    mainLayoutPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(mainLayoutPrivateView);

    LinearLayout phoneLayout = new LinearLayout(context);
    phoneLayout.setOrientation(LinearLayout.HORIZONTAL);
    phoneLayout.setGravity(Gravity.CENTER_VERTICAL);
    // Each input row is 12.5% of the dialog height, e.g. (int)(759 × 0.125) = 94 px.
    LinearLayout.LayoutParams plp =
        new LinearLayout.LayoutParams(
            mainLayout.getLayoutParams().width, (int) (lp.height * 0.125));
    plp.setMargins(0, 0, 0, 0);
    phoneLayout.setLayoutParams(plp);
    phoneLayout.setBackground(
        ViewHelper.whiteShapeGrayStrokeDrawable(context, phoneLayout));
    phoneLayout.setId(R.id.hg_login_view_layout_edit_phone_view);

    // Transparent 5% gap at the row's left edge, e.g. (int)(654 × 0.05) = 32 px before the icon.
    ImageView phoneLeftView = new ImageView(context);
    phoneLeftView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            (int) (phoneLayout.getLayoutParams().width * 0.05),
            ViewGroup.LayoutParams.MATCH_PARENT));
    phoneLeftView.setBackgroundColor(Color.TRANSPARENT);
    phoneLayout.addView(phoneLeftView);

    ImageView phoneIconView = new ImageView(context);
    phoneIconView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
    phoneIconView.setId(R.id.hg_login_view_image_view_icon_edit_phone);
    phoneIconView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56)));
    phoneLayout.addView(phoneIconView);

    EditText inputPhoneText = new EditText(context);
    inputPhoneText.setHint(HGResource.getString(context, "hg_platform_input_phone_number"));
    inputPhoneText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
    inputPhoneText.setInputType(InputType.TYPE_CLASS_NUMBER);
    inputPhoneText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
    inputPhoneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    inputPhoneText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    inputPhoneText.setBackground(null);
    inputPhoneText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // At most 11 characters, and the number input type limits the keyboard to digits.
    inputPhoneText.setFilters(
        new InputFilter[] {
          new InputFilter.LengthFilter(11)
        });
    // The field takes 70% of the row (457 px at a 654 px row). The clean button after it takes
    // 16%.
    LinearLayout.LayoutParams inputPhoneParams =
        new LinearLayout.LayoutParams(
            (int) (phoneLayout.getLayoutParams().width * 0.7), ViewGroup.LayoutParams.MATCH_PARENT);
    inputPhoneText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
    inputPhoneText.setLayoutParams(inputPhoneParams);
    inputPhoneText.setId(R.id.hg_login_view_edit_text_input_phone_number);
    phoneLayout.addView(inputPhoneText);
    // Prefill order: a non-empty mAccount wins if Utils.isPhoneAccount accepts it. A non-phone
    // account clears mPhone and leaves the field empty. With no account, mPhone is restored.
    if (!TextUtils.isEmpty(mAccount)) {
      if (Utils.isPhoneAccount(mAccount)) {
        inputPhoneText.setText(mAccount);
      } else {
        mPhone = "";
      }
    } else if (!TextUtils.isEmpty(mPhone)) {
      inputPhoneText.setText(mPhone);
    } else {
      mPhone = "";
    }
    // The watcher is attached after the prefill, so the setText above does not update mPhone.
    // mPhone changes only when the user edits the field, and it stores the trimmed text.
    inputPhoneText.addTextChangedListener(
        new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        mPhone = s.toString().trim();
      }
    });

    // Clean-button area, 16% of the row wide with the icon centred. It gets an id but no listener
    // here.
    RelativeLayout cleanPhoneInput = new RelativeLayout(context);
    cleanPhoneInput.setLayoutParams(
        new RelativeLayout.LayoutParams(
            (int) (phoneLayout.getLayoutParams().width * 0.16), ViewGroup.LayoutParams.MATCH_PARENT));
    ImageView pic = new ImageView(context);
    RelativeLayout.LayoutParams picrp =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    picrp.addRule(CENTER_IN_PARENT);
    pic.setLayoutParams(picrp);
    pic.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
    cleanPhoneInput.addView(pic);
    cleanPhoneInput.setId(R.id.hg_login_view_button_clean_input_phone);
    phoneLayout.addView(cleanPhoneInput);
    mainLayout.addView(phoneLayout);

    ImageView phoneLayoutPrivateView = new ImageView(context);
    phoneLayoutPrivateView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.0432)));
    phoneLayoutPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(phoneLayoutPrivateView);

    // The code row has the same size and frame as the phone row. It holds a gap, an icon, a
    // half-width field, a thin divider and the send-code text.
    LinearLayout authLayout = new LinearLayout(context);
    authLayout.setOrientation(LinearLayout.HORIZONTAL);
    authLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams alp =
        new LinearLayout.LayoutParams(
            mainLayout.getLayoutParams().width, (int) (lp.height * 0.125));
    alp.setMargins(0, 0, 0, 0);
    authLayout.setLayoutParams(alp);
    authLayout.setBackground(
        ViewHelper.whiteShapeGrayStrokeDrawable(context, authLayout));
    authLayout.setId(R.id.hg_login_view_layout_edit_auth_code_view);

    ImageView authLeftView = new ImageView(context);
    authLeftView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            (int) (phoneLayout.getLayoutParams().width * 0.05),
            ViewGroup.LayoutParams.MATCH_PARENT));
    authLeftView.setBackgroundColor(Color.TRANSPARENT);
    authLayout.addView(authLeftView);

    ImageView authIconView = new ImageView(context);
    authIconView.setBackgroundResource(
        HGResource.getDrawableId(context, "hg_sdk_icon_password_default"));
    authIconView.setId(R.id.hg_login_view_image_view_icon_edit_auth_code);
    authIconView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56)));
    authLayout.addView(authIconView);

    EditText inputAuthCodeText = new EditText(context);
    inputAuthCodeText.setHint(HGResource.getString(context, "hg_platform_input_auth_code"));
    inputAuthCodeText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
    inputAuthCodeText.setInputType(InputType.TYPE_CLASS_NUMBER);
    inputAuthCodeText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
    inputAuthCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    inputAuthCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    inputAuthCodeText.setBackground(null);
    // Auth code input is capped at 6 characters.
    inputAuthCodeText.setFilters(
        new InputFilter[] {
          new InputFilter.LengthFilter(6)
        });
    // Half the row width, e.g. 327 px at 654, which leaves room for the divider and the send-code
    // text.
    LinearLayout.LayoutParams inputAuthCodeParams =
        new LinearLayout.LayoutParams(
            (int) (phoneLayout.getLayoutParams().width * 0.5), ViewGroup.LayoutParams.MATCH_PARENT);
    inputAuthCodeParams.setMargins(0, 0, 0, 0);
    inputAuthCodeText.setLayoutParams(inputAuthCodeParams);
    inputAuthCodeText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
    inputAuthCodeText.setId(R.id.hg_login_view_edit_text_input_auth_code);
    authLayout.addView(inputAuthCodeText);
    // The code is restored before its watcher is attached, so restoring does not rewrite mCode.
    if (!TextUtils.isEmpty(mCode)) {
      inputAuthCodeText.setText(mCode);
    }
    inputAuthCodeText.addTextChangedListener(
        new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        mCode = s.toString().trim();
      }
    });

    // The divider is 2 px wide and 35% of the code row's height, e.g. (int)(94 × 0.35) = 32 px.
    RelativeLayout.LayoutParams dividerLp =
        new RelativeLayout.LayoutParams(
            2, (int) (authLayout.getLayoutParams().height * 0.35));
    dividerLp.setMargins(0, 0, 0, 0);
    ImageView dividerView = new ImageView(context);
    dividerView.setBackground(
        ViewHelper.getRoundDrawable(2, HGResource.getColor(context, "color_login_authcode_line")));
    dividerView.setLayoutParams(dividerLp);
    authLayout.addView(dividerView);

    // MATCH_PARENT width, so inside the horizontal row this text takes the space left after the
    // field and the divider.
    TextView sendAuthCode = new TextView(context);
    sendAuthCode.setBackground(null);
    sendAuthCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    sendAuthCode.setText(HGResource.getString(context, "hg_platform_send_auth_code"));
    sendAuthCode.setGravity(Gravity.CENTER);
    sendAuthCode.setTextColor(ViewHelper.getAccentTextColor(context));
    RelativeLayout.LayoutParams sendAuthCodeParams =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    sendAuthCodeParams.setMargins(0, 0, 0, 0);
    sendAuthCode.setLayoutParams(sendAuthCodeParams);
    sendAuthCode.setId(R.id.hg_login_view_button_send_auth_code);
    authLayout.addView(sendAuthCode);
    mainLayout.addView(authLayout);

    ImageView authLayoutPrivateView = new ImageView(context);
    authLayoutPrivateView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.0375)));
    authLayoutPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(authLayoutPrivateView);

    // The agreement view is built fresh for this body. Its checkbox is then looked up by id so the
    // hidden tap area can drive it.
    RelativeLayout agreementLayout = getUserAgreementView(context, mainLayout);
    mainLayout.addView(agreementLayout);
    // The lookup searches only the new agreement layout, so the checkbox belongs to this body and
    // not to an earlier one.
    CheckBox checkBox = agreementLayout.findViewById(R.id.hg_login_view_check_box_check_agreement);

    // Hidden area; each tap alternately checks and unchecks the agreement box
    RelativeLayout safeUI = new RelativeLayout(context);
    // The hidden area is 30% × 16% of the dialog width and sits 32% of that width from the top,
    // with no alignment rules. At width 820 it covers 246 × 131 px, starting 262 px down at the
    // left edge.
    LayoutParams safelp =
        new LayoutParams((int) (lp.width * 0.3), (int) (lp.width * 0.16));
    safelp.setMargins(0, (int) (lp.width * 0.32), 0, 0);

    // Reset on each build, so a new body starts with an even count.
    mIndex = 0;
    safeUI.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            // The agreement box starts checked. The first tap (count 0) therefore sets it checked
            // with no visible change, the second tap unchecks it, and the third checks it again.
            if (mIndex % 2 == 0) {
              if (checkBox != null) checkBox.setChecked(true);
            } else {
              if (checkBox != null) checkBox.setChecked(false);
            }
            mIndex++;
          }
        });

    Space loginBtnSpace = new Space(context);
    loginBtnSpace.setLayoutParams(
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 20)));
    mainLayout.addView(loginBtnSpace);

    // The state-list animator is removed, so presses do not run the default elevation animation.
    Button loginBtn = new Button(context);
    loginBtn.setStateListAnimator(null);
    loginBtn.setText(HGResource.getString(context, "hg_platform_register_login"));
    loginBtn.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
    loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    loginBtn.setGravity(Gravity.CENTER);
    loginBtn.setPadding(0, 0, 0, 0);
    // The same height as the input rows, 12.5% of the dialog height, and the full column width.
    LayoutParams loginParam =
        new RelativeLayout.LayoutParams(
            mainLayout.getLayoutParams().width, (int) (lp.height * 0.125));
    loginBtn.setLayoutParams(loginParam);
    loginBtn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
    loginBtn.setId(R.id.hg_login_view_button_auth_login);
    mainLayout.addView(loginBtn);

    // Bottom link row: self-phone login on the left and password login on the right, with a
    // 16-unit top margin from HGResource.getDisplaySize.
    LinearLayout bottomLayout = new LinearLayout(context);
    LayoutParams bottomlp =
        new RelativeLayout.LayoutParams(mainLayout.getLayoutParams().width, LayoutParams.WRAP_CONTENT);
    bottomlp.setMargins(0, HGResource.getDisplaySize(context,  16), 0, 0);
    bottomlp.addRule(CENTER_HORIZONTAL);
    bottomlp.addRule(ALIGN_PARENT_BOTTOM);
    bottomLayout.setLayoutParams(bottomlp);

    TextView oneLoginView = new TextView(context);
    oneLoginView.setId(R.id.hg_login_view_button_one_login);
    oneLoginView.setBackground(null);
    oneLoginView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
    oneLoginView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    oneLoginView.setText(HGResource.getString(context, "hg_platform_self_phone_login"));
    oneLoginView.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
    bottomLayout.addView(
        oneLoginView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // A zero-width Space with weight 1 takes all spare width, which pushes the password-login link
    // to the right end.
    Space space = new Space(context);
    LinearLayout.LayoutParams slp=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
    slp.weight=1;
    bottomLayout.addView(space,slp);
    TextView usePasswordLogin = new TextView(context);
    usePasswordLogin.setId(R.id.hg_login_view_button_use_password_login);
    usePasswordLogin.setBackground(null);
    usePasswordLogin.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
    usePasswordLogin.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    usePasswordLogin.setText(HGResource.getString(context, "hg_platform_login_with_password"));
    usePasswordLogin.setTextColor(ViewHelper.getAccentTextColor(context));
    LinearLayout.LayoutParams passwordParam=new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    usePasswordLogin.setLayoutParams(passwordParam);
    bottomLayout.addView(usePasswordLogin,passwordParam);
    mainLayout.addView(bottomLayout);

    // The hidden area is added after the column, so it is drawn above it. Because it is clickable,
    // it takes taps in the region it overlaps.
    mainContainer.addView(mainLayout);
    mainContainer.addView(safeUI, safelp);
    return mainContainer;
  }

  /**
   * Builds the account and password body. The layout matches the auth-code body, but the rows hold
   * the account field and a password field with a show/hide toggle, and the login button has a
   * fixed 90-unit height.
   */
  private RelativeLayout getPasswordLoginView(Context context, LayoutParams lp) {
    RelativeLayout mainContainer = new RelativeLayout(context);
    mainContainer.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
    LayoutParams cp = new LayoutParams(lp.width, LayoutParams.MATCH_PARENT);
    mainContainer.setId(R.id.hg_login_view_layout_password_login_view_background);
    mainContainer.setLayoutParams(cp);

    addQRCodeView(context, mainContainer, "password login");
    LinearLayout mainLayout = new LinearLayout(context);
    LayoutParams mainLayoutRp =
        new LayoutParams(
            (int) (mainContainer.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setGravity(Gravity.CENTER);
    mainLayoutRp.addRule(CENTER_HORIZONTAL);
    mainLayoutRp.setMargins(0, 0, 0, 0);
    mainLayout.setLayoutParams(mainLayoutRp);

    View mainLayoutPrivateView = new View(context);
    mainLayoutPrivateView.setLayoutParams(
        new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.04375)));
    mainLayoutPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(mainLayoutPrivateView);

    LinearLayout accountLayout = new LinearLayout(context);
    accountLayout.setOrientation(LinearLayout.HORIZONTAL);
    accountLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams llp =
        new LinearLayout.LayoutParams(
            mainLayout.getLayoutParams().width, (int) (lp.height * 0.125));
    llp.setMargins(0, 0, 0, 0);
    accountLayout.setLayoutParams(llp);
    accountLayout.setBackground(
        ViewHelper.whiteShapeGrayStrokeDrawable(context, accountLayout));
    accountLayout.setId(R.id.hg_login_view_layout_edit_account_view);

    ImageView divideImageView = new ImageView(context);
    RelativeLayout.LayoutParams divideLp =
        new RelativeLayout.LayoutParams(
            (int) (accountLayout.getLayoutParams().width * 0.05),
            ViewGroup.LayoutParams.MATCH_PARENT);
    divideImageView.setLayoutParams(divideLp);
    divideImageView.setBackgroundColor(Color.TRANSPARENT);
    accountLayout.addView(divideImageView);

    ImageView inputIcon = new ImageView(context);
    inputIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
    inputIcon.setId(R.id.hg_login_view_image_view_icon_edit_account);
    RelativeLayout.LayoutParams inputIconRp =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    inputIcon.setLayoutParams(inputIconRp);
    accountLayout.addView(inputIcon);

    EditText inputAccountText = new EditText(context);
    inputAccountText.setHint(HGResource.getString(context, "hg_platform_input_account"));
    inputAccountText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
    // The visible-password variation shows the account in clear text. Keyboards commonly skip
    // suggestions for this variation.
    inputAccountText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
    inputAccountText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
    inputAccountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    inputAccountText.setBackground(null);
    // Both account and password use InputText, which caps length at 128 characters without
    // splitting a surrogate pair.
    inputAccountText.setFilters(
        new InputFilter[] {
          new InputText(128)
        });
    inputAccountText.setLayoutParams(
        new LinearLayout.LayoutParams(
            (int) (accountLayout.getLayoutParams().width * 0.7), ViewGroup.LayoutParams.MATCH_PARENT));
    inputAccountText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
    inputAccountText.setId(R.id.hg_login_view_edit_text_input_account);
    inputAccountText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    accountLayout.addView(inputAccountText);
    // A phone number typed in the auth-code body takes priority and is also copied into mAccount.
    // Otherwise the last account is restored. Both happen before the watcher is attached.
    if (!TextUtils.isEmpty(mPhone)) {
      inputAccountText.setText(mPhone);
      mAccount=mPhone;
    }else if(!TextUtils.isEmpty(mAccount)){
      inputAccountText.setText(mAccount);
    }
    // This keeps mAccount equal to the trimmed field text after every edit. That value is what the
    // auth-code body reads on the next swap.
    inputAccountText.addTextChangedListener(
        new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        mAccount = s.toString().trim();
      }
    });

    // Clean-button area at 16% of the row, with the icon centred. It has an id but no listener in
    // this class.
    RelativeLayout cleanInput = new RelativeLayout(context);
    cleanInput.setLayoutParams(
        new RelativeLayout.LayoutParams(
            (int) (accountLayout.getLayoutParams().width * 0.16), ViewGroup.LayoutParams.MATCH_PARENT));
    ImageView pic = new ImageView(context);
    RelativeLayout.LayoutParams picrp =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    picrp.addRule(CENTER_IN_PARENT);
    pic.setLayoutParams(picrp);
    pic.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
    cleanInput.addView(pic);
    cleanInput.setId(R.id.hg_login_view_button_clean_input_account);
    accountLayout.addView(cleanInput);

    mainLayout.addView(accountLayout);

    View accountLayoutPrivateView = new View(context);
    accountLayoutPrivateView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.0432)));
    accountLayoutPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(accountLayoutPrivateView);

    // The password row repeats the account row's size and stroked frame. Its left gap and field
    // width are measured against the account row, which has the same width.
    LinearLayout authLayout = new LinearLayout(context);
    authLayout.setOrientation(LinearLayout.HORIZONTAL);
    authLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams alp =
        new LinearLayout.LayoutParams(
            mainLayout.getLayoutParams().width, (int) (lp.height * 0.125));
    alp.setMargins(0, 0, 0, 0);
    authLayout.setLayoutParams(alp);
    authLayout.setBackground(
        ViewHelper.whiteShapeGrayStrokeDrawable(context, authLayout));
    authLayout.setId(R.id.hg_login_view_layout_edit_password_view);

    ImageView authLeftView = new ImageView(context);
    RelativeLayout.LayoutParams leftlp =
        new RelativeLayout.LayoutParams(
            (int) (accountLayout.getLayoutParams().width * 0.05),
            ViewGroup.LayoutParams.MATCH_PARENT);
    authLeftView.setLayoutParams(leftlp);
    authLeftView.setBackgroundColor(Color.TRANSPARENT);
    authLayout.addView(authLeftView);

    ImageView authIconView = new ImageView(context);
    authIconView.setBackgroundResource(
        HGResource.getDrawableId(context, "hg_sdk_icon_password_default"));
    authIconView.setId(R.id.hg_login_view_image_view_icon_edit_password);
    RelativeLayout.LayoutParams authIconRp =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    authIconView.setLayoutParams(authIconRp);
    authLayout.addView(authIconView);

    EditText inputPasswordText = new EditText(context);
    inputPasswordText.setHint(HGResource.getString(context, "hg_platform_input_password"));

    inputPasswordText.setFilters(
            new InputFilter[] {
                    new InputText(128)
            });
    inputPasswordText.setHintTextColor(HGResource.getColor(context, "color_9B9B9B"));
    // Class text with the password variation, so the field starts masked.
    inputPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    inputPasswordText.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
    inputPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    inputPasswordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    inputPasswordText.setBackground(null);
    inputPasswordText.setMaxLines(1);
    inputPasswordText.setPadding(HGResource.getDisplaySize(context, 8), 0, 0, 0);
    inputPasswordText.setLayoutParams(
        new LinearLayout.LayoutParams(
            (int) (accountLayout.getLayoutParams().width * 0.7),
            ViewGroup.LayoutParams.MATCH_PARENT));
    inputPasswordText.setId(R.id.hg_login_view_edit_text_input_password);
    authLayout.addView(inputPasswordText);

    if (!TextUtils.isEmpty(mPass)) {
      inputPasswordText.setText(mPass);
    }

    // Show/hide toggle for the password field. It has no check mark drawable, so its state shows
    // only through the background icon set below and in its listener.
    CheckBox passwordShowHideCheckbox = new CheckBox(context);

    passwordShowHideCheckbox.setChecked(true);
    passwordShowHideCheckbox.setButtonDrawable(null);
    passwordShowHideCheckbox.setGravity(Gravity.CENTER);
    // The field's input type here is the class-text password combination, not the bare variation
    // constant. The else branch therefore runs, and the box starts unchecked with the default
    // icon. The listener is attached afterwards, so neither setChecked call fires it.
    if (inputPasswordText.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
      passwordShowHideCheckbox.setChecked(true);
      passwordShowHideCheckbox.setBackgroundResource(
              HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));
    } else {
      passwordShowHideCheckbox.setChecked(false);
      passwordShowHideCheckbox.setBackgroundResource(
              HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
    }
    // Checked shows the password in clear with the selected icon. Unchecked masks it again with
    // the default icon.
    passwordShowHideCheckbox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              inputPasswordText.setInputType(
                      InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
              buttonView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_hide_sel"));
              // Moves the cursor to the end of the text after the input type changes, so typing
              // continues at the end.
              inputPasswordText.setSelection(inputPasswordText.getText().length());
            } else {
              inputPasswordText.setInputType(
                      InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
              passwordShowHideCheckbox.setBackgroundResource(
                      HGResource.getDrawableId(context, "hg_sdk_icon_hide_default"));
              inputPasswordText.setSelection(inputPasswordText.getText().length());
            }
          }
        });

    // A 56-unit square centred inside the show area. RelativeLayout params fit because the parent
    // added below is a RelativeLayout.
    RelativeLayout.LayoutParams showHideParams =
        new LayoutParams(HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    showHideParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    showHideParams.setMargins(0, 0, 0, 0);
    passwordShowHideCheckbox.setLayoutParams(showHideParams);
    RelativeLayout cleanPassInput = new RelativeLayout(context);
    cleanPassInput.setVisibility(INVISIBLE);
    cleanPassInput.setLayoutParams(
        new RelativeLayout.LayoutParams(
            (int) (accountLayout.getLayoutParams().height * 0.7),
            ViewGroup.LayoutParams.MATCH_PARENT));
    ImageView cleanPassIcon = new ImageView(context);
    RelativeLayout.LayoutParams cleanPassIconParams =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    cleanPassIconParams.addRule(CENTER_IN_PARENT);
    cleanPassIcon.setLayoutParams(cleanPassIconParams);
    cleanPassIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_clean"));
    cleanPassInput.addView(cleanPassIcon);
    cleanPassInput.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            inputPasswordText.getText().clear();
            cleanPassInput.setVisibility(INVISIBLE);
          }
        });

    // Stores the trimmed password in mPass after each edit. Prefill happened earlier, so restoring
    // the field does not go through here.
    inputPasswordText.addTextChangedListener(
        new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override
      public void afterTextChanged(Editable s) {
        mPass = s.toString().trim();
      }
    });

    // A tap target 16% of the row wide around the toggle. A click flips the checkbox, and the
    // checkbox listener then does the work.
    RelativeLayout showInput = new RelativeLayout(context);
    showInput.setLayoutParams(
        new RelativeLayout.LayoutParams(
            (int) (authLayout.getLayoutParams().width * 0.16),
            ViewGroup.LayoutParams.MATCH_PARENT));

    showInput.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            passwordShowHideCheckbox.setChecked(!passwordShowHideCheckbox.isChecked());
          }
        });
    showInput.addView(passwordShowHideCheckbox);
    authLayout.addView(showInput);

    mainLayout.addView(authLayout);

    View authLayoutPrivateView = new View(context);
    authLayoutPrivateView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.0375)));
    authLayoutPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(authLayoutPrivateView);

    // As in the auth-code body, the agreement is rebuilt here and its checkbox is captured for the
    // hidden area.
    RelativeLayout agreementLayout = getUserAgreementView(context, mainLayout);
    mainLayout.addView(agreementLayout);
    CheckBox checkBox = agreementLayout.findViewById(R.id.hg_login_view_check_box_check_agreement);

    // Hidden area; each tap alternately checks and unchecks the agreement box
    RelativeLayout safeUI = new RelativeLayout(context);
    // The hidden area has the same geometry as in the auth-code body: 246 × 131 px, starting 262
    // px down, for a dialog 820 px wide.
    LayoutParams safelp =
        new LayoutParams((int) (lp.width * 0.3), (int) (lp.width * 0.16));
    safelp.setMargins(0, (int) (lp.width * 0.32), 0, 0);

    // Reset so the toggle sequence for this body starts at check, then uncheck.
    mIndex = 0;
    safeUI.setOnClickListener(
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mIndex % 2 == 0) {
              if (checkBox != null) checkBox.setChecked(true);
            } else {
              if (checkBox != null) checkBox.setChecked(false);
            }
            mIndex++;
          }
        });

    // Spacer of 5% of the dialog height above the login button, e.g. (int)(759 × 0.05) = 37 px.
    View loginBtnPrivateView = new View(context);
    loginBtnPrivateView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.05)));
    loginBtnPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(loginBtnPrivateView);

    Button loginBtn = new Button(context);
    loginBtn.setId(R.id.hg_login_view_button_password_login);
    loginBtn.setStateListAnimator(null);
    loginBtn.setText(HGResource.getString(context, "hg_platform_login"));
    loginBtn.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
    loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    loginBtn.setGravity(Gravity.CENTER);
    loginBtn.setPadding(0, 0, 0, 0);
    loginBtn.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, HGResource.getDisplaySize(context, 90)));
    loginBtn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_btn_confirm"));
    mainLayout.addView(loginBtn);

    // The hidden area is added last so it lies above the column and takes taps where they overlap.
    mainContainer.addView(mainLayout);
    mainContainer.addView(safeUI, safelp);
    return mainContainer;
  }

  /**
   * Builds the top bar at the root's width and a 155-unit height. It holds a return area at the
   * left, a centred logo and a close area at the right, and both areas get ids but no listeners.
   */
  private RelativeLayout getTopView(Context context, LinearLayout mRootView) {
    RelativeLayout mainRl = new RelativeLayout(context);
    mainRl.setLayoutParams(
        new RelativeLayout.LayoutParams(
            mRootView.getLayoutParams().width, HGResource.getDisplaySize(context, 155)));
    mainRl.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_bg_top_small"));

    RelativeLayout returnButton = new RelativeLayout(context);
    ImageView pic = new ImageView(context);
    pic.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_return"));
    RelativeLayout.LayoutParams returnIconParams =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    returnIconParams.addRule(CENTER_IN_PARENT);
    pic.setLayoutParams(returnIconParams);
    // Each side area is 20% of the bar width and the full bar height, e.g. 164 px wide at 820,
    // with a 56-unit icon centred inside.
    LayoutParams returnLayoutParams =
        new RelativeLayout.LayoutParams(
            (int) (mainRl.getLayoutParams().width * 0.2), mainRl.getLayoutParams().height);
    returnLayoutParams.addRule(CENTER_VERTICAL);
    returnLayoutParams.addRule(ALIGN_PARENT_LEFT);
    returnLayoutParams.setMargins(0, 0, 0, 0);
    returnButton.setLayoutParams(returnLayoutParams);
    returnButton.setId(R.id.hg_login_view_button_return);
    returnButton.addView(pic);
    mainRl.addView(returnButton);

    ImageView logoView = new ImageView(context);
    logoView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_logo"));
    // Logo size comes from the bar width only: 23.8% × 12.7%, e.g. 195 × 104 px at 820.
    RelativeLayout.LayoutParams lpLogoName =
        new RelativeLayout.LayoutParams(
            (int) (mainRl.getLayoutParams().width * 0.238),
            (int) (mainRl.getLayoutParams().width * 0.127));
    lpLogoName.addRule(CENTER_IN_PARENT);
    lpLogoName.setMargins(0, 0, 0, 0);
    logoView.setLayoutParams(lpLogoName);
    mainRl.addView(logoView);

    RelativeLayout closeButton = new RelativeLayout(context);
    ImageView btnTopClose = new ImageView(context);
    btnTopClose.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_close"));
    LayoutParams closeIconParams =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    closeIconParams.addRule(CENTER_IN_PARENT);
    btnTopClose.setLayoutParams(closeIconParams);
    RelativeLayout.LayoutParams closeLayoutParams =
        new RelativeLayout.LayoutParams(
            (int) (mainRl.getLayoutParams().width * 0.2), mainRl.getLayoutParams().height);
    closeLayoutParams.addRule(CENTER_VERTICAL);
    closeLayoutParams.addRule(ALIGN_PARENT_RIGHT);
    closeLayoutParams.setMargins(0, 0, 0, 0);
    closeButton.setLayoutParams(closeLayoutParams);
    closeButton.setId(R.id.hg_login_view_button_cancel);
    closeButton.addView(btnTopClose);
    mainRl.addView(closeButton);
    return mainRl;
  }

  /**
   * Builds a centred row holding a checkbox and the agreement text. Both get ids so callers can
   * find them, and the body builders look up the checkbox to drive it from the hidden area.
   */
  private RelativeLayout getUserAgreementView(Context context, LinearLayout mainLayout) {
    RelativeLayout agmainRl = new RelativeLayout(context);
    RelativeLayout.LayoutParams agreementrp =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    agreementrp.addRule(CENTER_IN_PARENT);
    agreementrp.setMargins(0, 0, 0, 0);
    agmainRl.setLayoutParams(agreementrp);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
    linearLayout.setGravity(Gravity.CENTER);
    RelativeLayout.LayoutParams aplp =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    aplp.addRule(CENTER_IN_PARENT);
    aplp.setMargins(0, 0, 0, 0);
    linearLayout.setLayoutParams(aplp);
    CheckBox checkBox = new CheckBox(context);
    // The box starts checked. The hidden-area parity logic depends on this, because its first tap
    // re-checks.
    checkBox.setChecked(true);
    checkBox.setButtonDrawable(null);
    checkBox.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_radio_default"));
    LinearLayout.LayoutParams checkboxp =
        new LinearLayout.LayoutParams(
            HGResource.getDisplaySize(context, 56),
            HGResource.getDisplaySize(context, 56));
    checkboxp.gravity = Gravity.TOP;
    // These margins are raw pixels, unlike most sizes in this class, which go through
    // getDisplaySize or screen fractions.
    checkboxp.setMargins(0, 0, 8, 0);
    checkBox.setLayoutParams(checkboxp);
    checkBox.setId(R.id.hg_login_view_check_box_check_agreement);
    linearLayout.addView(checkBox);
    TextView agreementTextView = new TextView(context);
    LayoutParams agreementTextViewParams =
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    agreementTextViewParams.setMargins(0, 9, 0, 0);
    agreementTextView.setLayoutParams(agreementTextViewParams);
    agreementTextView.setText(HGResource.getString(context, "hg_platform_read_agreement"));
    agreementTextView.setTextColor(HGResource.getColor(context, "color_9B9B9B"));
    agreementTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
    agreementTextView.setLineSpacing(0, (float) 1.2);
    // With a transparent highlight, pressing a clickable span in this text shows no coloured
    // highlight.
    agreementTextView.setHighlightColor(Color.TRANSPARENT);
    agreementTextView.setId(R.id.hg_login_view_text_view_user_agreement);
    linearLayout.addView(agreementTextView);
    agmainRl.addView(linearLayout);
    return agmainRl;
  }

  /**
   * Builds the quick-login body: a recent-account button, a spacer, the login button and an
   * other-account link. An account-list overlay lies over the same spot, hidden until needed. The
   * overlay's first row mirrors the button with an up arrow, and the cached accounts are listed
   * below it.
   */
  private RelativeLayout getAutoLoginView(Context context, LayoutParams lp) {
    RelativeLayout accountBgLayout = new RelativeLayout(context);
    accountBgLayout.setId(R.id.hg_login_view_layout_auto_login_view_background);
    accountBgLayout.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_bg_texture"));
    RelativeLayout.LayoutParams accp =
        new RelativeLayout.LayoutParams(lp.width, LayoutParams.MATCH_PARENT);
    accountBgLayout.setLayoutParams(accp);
    LinearLayout mainLayout = new LinearLayout(context);
    RelativeLayout.LayoutParams atop = new RelativeLayout.LayoutParams(
            (int) (accountBgLayout.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
    mainLayout.setOrientation(LinearLayout.VERTICAL);
    mainLayout.setGravity(Gravity.CENTER);
    atop.addRule(CENTER_HORIZONTAL);
    // The column starts 13% of the dialog height down, e.g. (int)(759 × 0.13) = 98 px. The overlay
    // below uses the same offset so that it covers the button exactly.
    atop.setMargins(0, (int) (lp.height * 0.13), 0, 0);
    mainLayout.setId(R.id.hg_login_view_layout_auto_login_view);
    mainLayout.setLayoutParams(atop);

    LinearLayout recentAccountListButton = new LinearLayout(context);
    recentAccountListButton.setOrientation(LinearLayout.HORIZONTAL);
    recentAccountListButton.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
    LinearLayout.LayoutParams accountButtonParams =
        new LinearLayout.LayoutParams(
            mainLayout.getLayoutParams().width, (int) (lp.height * 0.125));
    accountButtonParams.setMargins(0, 0, 0, 0);
    recentAccountListButton.setLayoutParams(accountButtonParams);
    recentAccountListButton.setId(R.id.hg_login_view_button_account_list);
    recentAccountListButton.setBackground(ViewHelper.whiteShapeGrayStrokeDrawable(context, recentAccountListButton));
    // A transparent drawable used as the first divider, which puts a 5% gap before the icon (32 px
    // at a 654 px row). Its height of 0 means it adds no vertical size.
    GradientDrawable leadingGapDrawable = new GradientDrawable();
    leadingGapDrawable.setColor(Color.TRANSPARENT);
    leadingGapDrawable.setSize((int) (recentAccountListButton.getLayoutParams().width * 0.05), 0);
    recentAccountListButton.setDividerDrawable(leadingGapDrawable);
    recentAccountListButton.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);
    ImageView recentAccountListIcon = new ImageView(context);
    recentAccountListIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
    RelativeLayout.LayoutParams avLr =
            new RelativeLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    avLr.setMargins(0,0,0,0);
    recentAccountListIcon.setLayoutParams(avLr);
    recentAccountListButton.addView(recentAccountListIcon);

    // Holds the account text and the recent badge at 73% of the row width. The drop-down arrow
    // follows it on the right.
    LinearLayout recentAccountListLinearLayout = new LinearLayout(context);
    recentAccountListLinearLayout.setLayoutParams(
            new RelativeLayout.LayoutParams((int)(recentAccountListButton.getLayoutParams().width * 0.73), ViewGroup.LayoutParams.MATCH_PARENT));
    recentAccountListLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    TextView recentAccountListTextView = new TextView(context);
    recentAccountListTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    recentAccountListTextView.setMaxLines(1);
    recentAccountListTextView.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
    recentAccountListTextView.setGravity(Gravity.CENTER_VERTICAL);
    recentAccountListTextView.setId(R.id.hg_login_view_text_view_recent_account);
    LinearLayout.LayoutParams recentAccountListTelLp = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    recentAccountListTelLp.setMargins(HGResource.getDisplaySize(context, 18), 0,0,0);
    recentAccountListTextView.setLayoutParams(recentAccountListTelLp);
    recentAccountListLinearLayout.addView(recentAccountListTextView, recentAccountListTelLp);

    // Padding and left margin are fractions of the row width: for a 654 px row the padding is 13,
    // 5, 13 and 3 px and the margin is 6 px. An 8-unit bottom margin lifts the badge slightly.
    TextView recentAccountListNoticeTextView = new TextView(context);
    recentAccountListNoticeTextView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_text_last_bg"));
    recentAccountListNoticeTextView.setText(HGResource.getString(context, "hg_platform_recent"));
    recentAccountListNoticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
    recentAccountListNoticeTextView.setGravity(Gravity.CENTER);
    recentAccountListNoticeTextView.setId(R.id.hg_login_view_text_view_recent_login_notice);
    recentAccountListNoticeTextView.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
    recentAccountListNoticeTextView.setPadding((int) (recentAccountListButton.getLayoutParams().width * 0.02),
            (int) (recentAccountListButton.getLayoutParams().width * 0.008),
            (int) (recentAccountListButton.getLayoutParams().width * 0.02),
            (int) (recentAccountListButton.getLayoutParams().width * 0.006));
    LinearLayout.LayoutParams recentNoticeParams =
            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    recentNoticeParams.setMargins((int) (recentAccountListButton.getLayoutParams().width * 0.01),0,0, HGResource.getDisplaySize(context, 8));
    recentNoticeParams.gravity=Gravity.CENTER_VERTICAL;
    recentAccountListLinearLayout.addView(recentAccountListNoticeTextView, recentNoticeParams);

    recentAccountListButton.addView(recentAccountListLinearLayout);

    ImageView recentAccountListDropDownIcon = new ImageView(context);
    LinearLayout.LayoutParams arrowIconParams =
            new LinearLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    arrowIconParams.setMargins(0,0,0,0);
    arrowIconParams.gravity=Gravity.END | Gravity.CENTER_VERTICAL;
    recentAccountListDropDownIcon.setLayoutParams(arrowIconParams);
    recentAccountListDropDownIcon.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_down_default"));
    recentAccountListButton.addView(recentAccountListDropDownIcon);
    mainLayout.addView(recentAccountListButton);

    ImageView recentAccountListPrivateView = new ImageView(context);
    recentAccountListPrivateView.setLayoutParams(
        new RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, (int) (lp.height * 0.075)));
    recentAccountListPrivateView.setBackgroundColor(Color.TRANSPARENT);
    mainLayout.addView(recentAccountListPrivateView);

    // The same height as the account button, but with a different confirm background from the
    // other bodies' login buttons.
    Button loginBtn = new Button(context);
    loginBtn.setText(HGResource.getString(context, "hg_platform_login"));
    loginBtn.setStateListAnimator(null);
    loginBtn.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
    loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    loginBtn.setGravity(Gravity.CENTER);
    LayoutParams loginBtnEdit =
        new RelativeLayout.LayoutParams(
            mainLayout.getLayoutParams().width, (int) (lp.height * 0.125));
    loginBtnEdit.setMargins(0, 0, 0, 0);
    loginBtn.setLayoutParams(loginBtnEdit);
    loginBtn.setPadding(0, 0, 0, 0);
    loginBtn.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
    loginBtn.setId(R.id.hg_login_view_button_auto_login);
    mainLayout.addView(loginBtn);

    TextView otherAccountLoginButton = new TextView(context);
    otherAccountLoginButton.setGravity(Gravity.CENTER);
    otherAccountLoginButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeM);
    otherAccountLoginButton.setText(HGResource.getString(context, "hg_platform_login_with_other_account"));
    otherAccountLoginButton.setTextColor(ViewHelper.getAccentTextColor(context));
    // Half the column width, centred with quarter-width side margins, e.g. 327 px wide with 163 px
    // on each side for a 654 px column, given integer division.
    LinearLayout.LayoutParams otherAccountLoginParams =
        new LinearLayout.LayoutParams(
            mainLayout.getLayoutParams().width / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
    otherAccountLoginParams.setMargins(
        mainLayout.getLayoutParams().width / 4,
        0,
        mainLayout.getLayoutParams().width / 4,
            0);
    // Vertical padding of 3.5% of the dialog height (26 px at 759) enlarges the link's tap area.
    otherAccountLoginButton.setPadding(0, (int) (lp.height * 0.035), 0, (int) (lp.height * 0.035));
    otherAccountLoginButton.setId(R.id.hg_login_view_button_other_login);
    mainLayout.addView(otherAccountLoginButton, otherAccountLoginParams);
    accountBgLayout.addView(mainLayout);

    // Account list overlay, hidden until the account list button is pressed
    RelativeLayout accountListRelativeLayout = new RelativeLayout(context);
    // The overlay is 37 px...
    RelativeLayout.LayoutParams accountListRp =
        new RelativeLayout.LayoutParams(
            (int) (accountBgLayout.getLayoutParams().width * 0.7978), (int) (lp.height * 0.4875));
    accountListRp.setMargins(0, (int) (lp.height * 0.13), 0, 0);
    accountListRp.addRule(CENTER_HORIZONTAL);
    accountListRelativeLayout.setLayoutParams(accountListRp);
    // Invisible views receive no touches, so while hidden the overlay lets taps reach the button
    // underneath. It is added after the column, so once shown it draws above it.
    accountListRelativeLayout.setVisibility(INVISIBLE);
    accountListRelativeLayout.setId(R.id.hg_login_view_layout_account_list_view);

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    RelativeLayout.LayoutParams linearLayoutrp =
        new RelativeLayout.LayoutParams(
            (int) (accountBgLayout.getLayoutParams().width * 0.7978), LayoutParams.WRAP_CONTENT);
    linearLayoutrp.addRule(CENTER_HORIZONTAL);
    linearLayoutrp.setMargins(0, 0, 0, 0);
    linearLayout.setLayoutParams(linearLayoutrp);
    // Rounded stroked background with a corner value of 6.25% of the overlay height, e.g.
    // (int)(370 × 0.0625) = 23.
    linearLayout.setBackground(
        ViewHelper.getEditShape(
            2,
            (int) (accountListRelativeLayout.getLayoutParams().height * 0.0625),
            HGResource.getColor(context, "color_EEEEEE"),
            HGResource.getColor(context, "color_FFFFFF")));
    linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    GradientDrawable gradientDrawable = new GradientDrawable();
    gradientDrawable.setColor(HGResource.getColor(context, "color_EEEEEE"));
    // getWidth() is still 0 because nothing is laid out yet. The 2 px height is what the
    // LinearLayout and the ListView use as divider thickness.
    gradientDrawable.setSize(linearLayout.getWidth(), 2);
    linearLayout.setDividerDrawable(gradientDrawable);

    // The first overlay row copies the button's layout with an up arrow. Its id lets the holder
    // close the list when it is tapped.
    LinearLayout accountLayout = new LinearLayout(context);
    accountLayout.setLayoutParams(new LinearLayout.LayoutParams(
            linearLayout.getLayoutParams().width, (int) (lp.height * 0.125)));
    accountLayout.setOrientation(LinearLayout.HORIZONTAL);
    accountLayout.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
    accountLayout.setId(R.id.hg_login_view_button_account_list_dismiss);
    // The same transparent gap drawable as the button row, so the icon lines up with the button
    // underneath.
    accountLayout.setDividerDrawable(leadingGapDrawable);
    accountLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);

    ImageView accountImageView = new ImageView(context);
    accountImageView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_user_default"));
    RelativeLayout.LayoutParams rInput =
            new RelativeLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    rInput.setMargins(0,0,0,0);
    accountImageView.setLayoutParams(rInput);
    accountLayout.addView(accountImageView);
    LinearLayout accountListLinearLayout = new LinearLayout(context);
    // Sized from the button row rather than this row. Both are the column's width, so the two
    // match.
    accountListLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            (int) (recentAccountListButton.getLayoutParams().width * 0.73), ViewGroup.LayoutParams.MATCH_PARENT));
    accountListLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    accountLayout.addView(accountListLinearLayout);

    TextView accountTextView = new TextView(context);
    accountTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    accountTextView.setMaxLines(1);
    accountTextView.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
    accountTextView.setGravity(Gravity.CENTER_VERTICAL);
    accountTextView.setId(R.id.hg_login_view_text_view_account_list_recent_text);
    LinearLayout.LayoutParams phoneLayoutParams = new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    phoneLayoutParams.setMargins(HGResource.getDisplaySize(context, 18), 0, 0, 0);
    accountListLinearLayout.addView(accountTextView, phoneLayoutParams);

    TextView recentTextView = new TextView(context);
    recentTextView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_text_last_bg"));
    recentTextView.setText(HGResource.getString(context, "hg_platform_recent"));
    recentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
    recentTextView.setGravity(Gravity.CENTER);
    recentTextView.setId(R.id.hg_login_view_text_view_account_list_recent_login_notice);
    recentTextView.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
    recentTextView.setPadding(
            (int) (recentAccountListButton.getLayoutParams().width * 0.02),
            (int) (recentAccountListButton.getLayoutParams().width * 0.008),
            (int) (recentAccountListButton.getLayoutParams().width * 0.02),
            (int) (recentAccountListButton.getLayoutParams().width * 0.006));
    LinearLayout.LayoutParams recentTextParams= new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    recentTextParams.gravity = Gravity.CENTER_VERTICAL;
    recentTextParams.setMargins(
            (int) (recentAccountListButton.getLayoutParams().width * 0.01), 0, 0, HGResource.getDisplaySize(context, 8));
    accountListLinearLayout.addView(recentTextView, recentTextParams);

    ImageView downView = new ImageView(context);
    arrowIconParams =
            new LinearLayout.LayoutParams(
                    HGResource.getDisplaySize(context, 56), HGResource.getDisplaySize(context, 56));
    arrowIconParams.setMargins(0,0,0,0);
    arrowIconParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
    downView.setLayoutParams(arrowIconParams);
    downView.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_up_default"));

    accountLayout.addView(downView);
    linearLayout.addView(accountLayout);
    // The cached-account list sits below the first row. It has a transparent background and cache
    // colour and uses the 2 px divider, and its rows come from the adapter.
    ListView listView = new ListView(mContext);
    listView.setCacheColorHint(0);
    listView.setAdapter(cacheAccountListAdapter);
    listView.setDivider(gradientDrawable);
    listView.setBackgroundColor(0);
    linearLayout.addView(listView);
    accountListRelativeLayout.addView(linearLayout);
    accountBgLayout.addView(accountListRelativeLayout);
    return accountBgLayout;
  }

  /**
   * Builds one account-list row showing name, an optional recent badge and last-login text, plus a
   * delete area with an id. Sizes come from mRootView, so it needs a constructed view.
   */
  public LinearLayout getRecentLoginItemView(String name, String loginTime, boolean isRecent) {
    LinearLayout itemView = new LinearLayout(mContext);
    itemView.setOrientation(LinearLayout.HORIZONTAL);
    itemView.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
    // The row is 79.78% of the root width wide and 21.6% of that as tall, e.g. 654 × 141 px for a
    // root 820 px wide.
    AbsListView.LayoutParams localLayoutParams =
        new AbsListView.LayoutParams(
            (int) (mRootView.getLayoutParams().width * 0.7978),
            (int)
                (mRootView.getLayoutParams().width * 0.7978 * 0.216));
    itemView.setLayoutParams(localLayoutParams);
    itemView.setId(R.id.hg_login_view_text_view_account_list_phone);
    RelativeLayout itemRootView = new RelativeLayout(mContext);
    LinearLayout.LayoutParams irlp =
        new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    itemView.addView(itemRootView, irlp);
    LinearLayout bgView = new LinearLayout(mContext);
    // Background strip 12% of the row width tall (78 px at 654), centred vertically.
    LayoutParams bgViewLp =
        new LayoutParams(
            LayoutParams.MATCH_PARENT,
            (int)
                (mRootView.getLayoutParams().width * 0.7978 * 0.12));
    bgViewLp.addRule(CENTER_VERTICAL);
    // Margins are ±5% of the row width, e.g. −32 px on the left and 32 px on the right. This
    // shifts the strip left by the width of the leading gap that the row inserts.
    bgViewLp.setMargins(
            -(int) (itemView.getLayoutParams().width * 0.05),
            0,
            (int) (itemView.getLayoutParams().width * 0.05),
            0);
    itemRootView.addView(bgView, bgViewLp);
    LinearLayout itemContainer = new LinearLayout(mContext);
    itemContainer.setOrientation(LinearLayout.HORIZONTAL);
    itemContainer.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
    RelativeLayout.LayoutParams iorlp =
        new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    itemRootView.addView(itemContainer, iorlp);
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(Color.TRANSPARENT);
    // A 5% transparent leading divider (32 px) indents the content, matching the gap used in the
    // quick-login rows.
    drawable.setSize((int) (itemView.getLayoutParams().width * 0.05), 0);
    itemView.setDividerDrawable(drawable);
    itemView.setShowDividers(LinearLayout.SHOW_DIVIDER_BEGINNING);
    ImageView userIconView = new ImageView(mContext);
    userIconView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_user_default"));
    RelativeLayout.LayoutParams avlrp =
        new RelativeLayout.LayoutParams(
            HGResource.getDisplaySize(mContext, 56), HGResource.getDisplaySize(mContext, 56));
    avlrp.setMargins(0,0,0,0);
    itemContainer.addView(userIconView, avlrp);
    RelativeLayout leftLayout = new RelativeLayout(mContext);
    // Text area at 73% of the row width (477 px at 654). The delete area fills the rest.
    leftLayout.setLayoutParams(
        new LayoutParams(
            (int) (itemView.getLayoutParams().width * 0.73),
            ViewGroup.LayoutParams.MATCH_PARENT));
    LinearLayout nameLayout = new LinearLayout(mContext);
    LayoutParams nameLayoutParams =
        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    nameLayoutParams.addRule(CENTER_VERTICAL);
    nameLayoutParams.setMargins(HGResource.getDisplaySize(mContext, 18), 0, 0, 0);
    nameLayout.setLayoutParams(nameLayoutParams);
    nameLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout tView = new LinearLayout(mContext);
    tView.setLayoutParams(
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    tView.setOrientation(LinearLayout.HORIZONTAL);
    TextView phoneTextView = new TextView(mContext);
    phoneTextView.setText(name);
    phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeL);
    phoneTextView.setGravity(Gravity.BOTTOM);
    phoneTextView.setTextColor(HGResource.getColor(mContext, "color_4D4D4D"));
    // The name takes the top half of the row (70 px at 141) with bottom gravity, so it sits just
    // above the last-login line.
    phoneTextView.setLayoutParams(
        new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, (int) (itemView.getLayoutParams().height * 0.5)));
    tView.addView(phoneTextView);
    TextView txRecentView = new TextView(mContext);
    txRecentView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_text_last_bg"));
    txRecentView.setText(HGResource.getString(mContext, "hg_platform_recent"));
    txRecentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
    txRecentView.setGravity(Gravity.CENTER);
    txRecentView.setTextColor(HGResource.getColor(mContext, "color_FFFFFF"));
    txRecentView.setPadding(
        (int) (itemView.getLayoutParams().width * 0.02),
        (int) (itemView.getLayoutParams().width * 0.008),
        (int) (itemView.getLayoutParams().width * 0.02),
        (int) (itemView.getLayoutParams().width * 0.006));
    // GONE, rather than invisible, so a non-recent row leaves no badge-sized gap after the name.
    if (!isRecent) txRecentView.setVisibility(View.GONE);
    LinearLayout.LayoutParams recentParams =
        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    recentParams.setMargins(
        (int) (itemView.getLayoutParams().width * 0.01), HGResource.getDisplaySize(mContext, 5), 0, 0);
    recentParams.gravity = Gravity.CENTER_VERTICAL;
    tView.addView(txRecentView, recentParams);
    nameLayout.addView(tView);
    TextView txInfo = new TextView(mContext);
    String recentLoginLabel = HGResource.getString(mContext, "hg_platform_recent_login");
    // Empty or null loginTime leaves the info line blank. The exact value "--:--:--" shows the
    // label alone. Any other value appends the text produced by Utils.countLoginTime.
    if (!TextUtils.isEmpty(loginTime)) {
      if(loginTime.equals("--:--:--")){
        txInfo.setText(recentLoginLabel);
      }else {
        txInfo.setText(recentLoginLabel + " " + Utils.countLoginTime(mContext, loginTime));
      }
    }
    txInfo.setTextColor(HGResource.getColor(mContext, "color_9B9B9B"));
    txInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeS);
    LinearLayout.LayoutParams txInfoParams =
        new LinearLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, (int) (itemView.getLayoutParams().height * 0.5));
    txInfoParams.setMargins(0, (int) (itemView.getLayoutParams().height * 0.033), 0, 0);
    txInfo.setLayoutParams(txInfoParams);
    txInfo.setGravity(Gravity.TOP);
    nameLayout.addView(txInfo);
    leftLayout.addView(nameLayout);
    itemContainer.addView(leftLayout);
    ImageView deleteIconView = new ImageView(mContext);
    LayoutParams oll =
        new LayoutParams(
            HGResource.getDisplaySize(mContext, 56), HGResource.getDisplaySize(mContext, 56));
    oll.addRule(CENTER_VERTICAL);
    deleteIconView.setLayoutParams(oll);
    deleteIconView.setBackgroundResource(HGResource.getDrawableId(mContext, "hg_sdk_icon_delete"));

    // The delete area fills the rest of the row, with the icon centred vertically. It has an id
    // but no listener here.
    RelativeLayout operationLayout = new RelativeLayout(mContext);
    operationLayout.setLayoutParams(
        new LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    operationLayout.setId(R.id.hg_login_view_button_account_list_delete);
    operationLayout.addView(deleteIconView);
    itemContainer.addView(operationLayout);
    return itemView;
  }

  /**
   * The state last passed to init or refreshView, or 1 for the one-argument constructor.
   */
  public int getViewState() {
    return viewState;
  }

  /**
   * Replaces the body with the one for state and repeats the status update and page tracking from
   * init. It needs mRootViewLp, which only init(Context, int) assigns. The cached texts flow into
   * the new body's prefill.
   */
  public void refreshView(int state) {
    if (mRootView == null || mContext == null) return;
    // Assumes a body sits at index 1 after the top bar. After an unmatched state adds no body,
    // that index no longer exists.
    mRootView.removeViewAt(1);
    switch (state) {
      case 1:
        // quick login with a cached account
        LoginStatus.INSTANCE.updateStatus(2, 0);
        mRootView.addView(getAutoLoginView(mContext, mRootViewLp), 1);
        EventPageTracker.pushPage("quickLogin");
        EventProperty.obtain("hg_ui_quickLogin_exposure")
            .page("quickLogin")
            .fromPage(EventPageTracker.getLastPage())
            .track();
        break;
      case 2:
        // phone number and auth code login
        LoginStatus.INSTANCE.updateStatus(1, 1);
        mRootView.addView(getAuthCodeLoginView(mContext, mRootViewLp), 1);
        EventPageTracker.pushPage("login");
        EventProperty.obtain("hg_ui_login_exposure")
            .page("login")
            .fromPage(EventPageTracker.getLastPage())
            .track();
        break;
      case 3:
        // account and password login
        LoginStatus.INSTANCE.updateStatus(1, 2);
        mRootView.addView(getPasswordLoginView(mContext, mRootViewLp), 1);
        EventPageTracker.pushPage("password");
        EventProperty.obtain("hg_ui_password_exposure")
            .page("password")
            .fromPage(EventPageTracker.getLastPage())
            .track();
        break;
      default:
    }
    // Set even when state matched no case and only the top bar remains.
    viewState = state;
    // The tree changed, so a new layout pass and redraw are requested for the new body.
    requestLayout();
    invalidate();
  }

  /**
   * Empties the four cached texts, so the next body built starts with blank fields. Widgets
   * already shown keep their text, and the next edit writes it back into the fields through the
   * watchers.
   */
  public void clean(){
    mPhone="";
    mCode="";
    mAccount="";
    mPass="";
  }

  // Limits input to max chars without splitting a surrogate pair
  private static class InputText implements InputFilter {
    /**
     * Maximum number of chars the field may hold after an edit.
     */
    private final int max;


    public InputText(int max) {
      this.max = max;
    }

    @Override
    public CharSequence
    filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

      // keep is the room left once the replaced range is removed. For example, with max 128, a
      // field of 126 chars and an append (dstart equal to dend), keep is 2.
      int keep = max - (dest.length() - (dend - dstart));
      // No room left, so the inserted text is rejected entirely.
      if (keep <= 0) {
        return "";
      } else if (keep >= end - start) {
        return null; // keep original
      } else {
        // keep becomes an end index into source. Inserting "abcde" with 2 chars of room gives end
        // 2, so "ab" is kept.
        keep += start;
        // If the last kept char starts a surrogate pair, the cut moves back one, so half an emoji
        // is never inserted. If that leaves nothing, the empty string rejects the input.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
          --keep;
          if (keep == start) {
            return "";
          }
        }
        return source.subSequence(start, keep);
      }
    }

  }
}
