/*
 * Shows a full-window notice whose body text carries four tappable phrases and two buttons, and
 * records the user's answer. onCreate builds UserProtocolNoticeLayout, wires both buttons and
 * calls setNoticeText, which links the phrases and, after the first layout pass, rewraps the text
 * with autoSplitText. Confirm sets isAgree, marks agreement on the UserProtocolNotice singleton,
 * then requests any permissions not yet granted; finishActivity reports Result() to the
 * singleton's callback once that step ends. Cancel opens a confirmation dialog whose cancel choice
 * reports Exit(); whenever the activity is destroyed while isAgree is still false, the whole task
 * is closed and the process exits.
 */
package com.quadavio.userprotocolplugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quadavio.userprotocolplugin.common.Const;
import com.quadavio.userprotocolplugin.common.Res;
import com.quadavio.userprotocolplugin.common.Util;

import java.util.ArrayList;

public class UserProtocolNoticeActivity extends Activity {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are ignored there.
     */
    private int REQUEST_CODE = 1000;

    /**
     * Set only by the confirm button; onDestroy reads it to decide whether the process must be
     * ended.
     */
    private boolean isAgree = false;

    /**
     * Background panel created by UserProtocolNoticeLayout, looked up by id in onCreate; null
     * until then, hence the null check in the listener below.
     */
    private RelativeLayout bgView;

    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (bgView != null) {
                bgView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Rewraps the text by inserting explicit line breaks wherever a visual line would overflow the
     * content width, summing per-character widths from the view's own paint. Needs a laid-out
     * view, because getWidth is 0 before layout. For Spanned input the breaks go into a copy of
     * the original text rather than the rebuilt string, so the clickable spans keep covering their
     * phrases.
     */
    private CharSequence autoSplitText(final TextView tv) {
        final CharSequence rawText = tv.getText();
        final String tvText = tv.getText().toString();

        final Paint tvPaint = tv.getPaint();

        // Width left for glyphs: a 500 px view with 20 px padding on each side gives 460.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // Carriage returns are dropped so a "\r\n" pair counts as a single break.
        final String[] rawTextLinesBuff = tvText.replaceAll("\r", "").split("\n");

        final StringBuilder sbNewText = new StringBuilder();

        for (final String rawTextLine : rawTextLinesBuff) {
            // A source line that fits whole is copied unchanged without per-character measuring.
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                sbNewText.append(rawTextLine);
            } else {
                float lineWidth = 0;
                for (int charIndex = 0; charIndex != rawTextLine.length(); charIndex++) {
                    final char charToAdd = rawTextLine.charAt(charIndex);
                    lineWidth += tvPaint.measureText(String.valueOf(charToAdd));
                    if (lineWidth <= tvWidth) {
                        sbNewText.append(charToAdd);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        // Stepping the index back makes the loop revisit the character that
                        // overflowed, so it becomes the first character of the new line, measured
                        // from a width of 0.
                        charIndex -= 1;
                    }
                }
            }
            // Each source line gets a trailing break, restoring the one consumed by split.
            sbNewText.append("\n");
        }

        // The break added after the last line is removed unless the original text ended with one.
        if (!tvText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        CharSequence p;
        if (rawText instanceof Spanned) {
            SpannableStringBuilder spannableString = new SpannableStringBuilder(rawText);
            if (sbNewText.toString().contains("\n")) {
                String[] split = sbNewText.toString().split("\n");
                int count = 0;
                for (int i = 0; i < split.length; ++i) {
                    // A break goes in after every segment but the last, unless the text has its
                    // own line break there. Offsets accumulate: for segments of 10, 12, 8, 5
                    // and 6 chars, breaks go in at 10, then at 10 + 12 + 1 = 23, and so on.
                    if (i < split.length - 1) {
                        count = split[i].length() + count + (i > 0 ? 1 : 0);
                        if (spannableString.charAt(count) != '\n') {
                            spannableString.insert(count, "\n");
                        }
                    }
                }
            }
            p = spannableString;
        } else {
            // Plain text is returned as the rebuilt builder, breaks included.
            p = sbNewText;
        }
        return p;
    }

    /**
     * Runtime permissions exist only from API 23, so older devices finish at once. Otherwise the
     * permissions Util reports as requested are filtered to those not yet granted; if any remain
     * they are requested and finishing waits for onRequestPermissionsResult, else the activity
     * finishes directly, as it also does when the list is null.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishActivity();
            return;
        }
        ArrayList<String> permissions = Util.getRequestedPermissions(this);
        if (permissions != null) {
            ArrayList<String> needPermissions = new ArrayList<String>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    needPermissions.add(permission);
                }
            }
            if (needPermissions.size() != 0) {
                requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE);
            } else {
                finishActivity();
            }
        } else {
            finishActivity();
        }
    }

    /**
     * The dialog's confirm choice leaves the notice in place. Its cancel choice reports Exit() and
     * finishes; since isAgree is still false, onDestroy then ends the process.
     */
    private void confirmExit() {
        UserProtocolConfirmExitDialog dialog = new UserProtocolConfirmExitDialog(this);
        dialog.setClickListener(new UserProtocolConfirmExitDialog.OnClickListener() {
            @Override
            public void onConfirmClick() {
            }

            @Override
            public void onCancelClick() {
                if (null != UserProtocolNotice.getInstance().getNoticeResult()) {
                    UserProtocolNotice.getInstance().getNoticeResult().Exit();
                }
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Common exit after agreement: Result() goes to the callback only if one is registered, and
     * the activity closes either way.
     */
    private void finishActivity() {
        if (null != UserProtocolNotice.getInstance().getNoticeResult()) {
            UserProtocolNotice.getInstance().getNoticeResult().Result();
        }
        finish();
    }

    /**
     * Builds the notice from string resources and makes four phrases clickable, each span covering
     * the first occurrence of its phrase found by indexOf. A tap opens that phrase's URL from
     * Const with ACTION_VIEW, and only when that URL is non-empty.
     */
    private void setNoticeText() {
        String notice = getString(Res.string.HG_USER_PROTOCOL_NOTICE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(notice);
        final String USER_AGREEMENT = getString(Res.string.HG_USER_PROTOCOL_USER_AGREEMENT);
        int start = notice.indexOf(USER_AGREEMENT);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!TextUtils.isEmpty(Const.getUserAgreementUrl())) {
                    try {
                        Uri uri = Uri.parse(Const.getUserAgreementUrl());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        // Failures here, such as no installed app handling the URI, are caught and
                        // printed so a tap cannot crash the notice.
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super keeps the link underline; the color is then overridden and any shadow
                // removed.
                ds.setColor(Color.parseColor("#00abf7"));
                ds.clearShadowLayer();
            }
        }, start, start + USER_AGREEMENT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final String PRIVACY_AGREEMENT = getString(Res.string.HG_USER_PROTOCOL_PRIVACY_AGREEMENT);
        start = notice.indexOf(PRIVACY_AGREEMENT);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!TextUtils.isEmpty(Const.getPrivacyAgreementUrl())) {
                    try {
                        Uri uri = Uri.parse(Const.getPrivacyAgreementUrl());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00abf7"));
                ds.clearShadowLayer();
            }
        }, start, start + PRIVACY_AGREEMENT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final String CHILD_PRIVACY_AGREEMENT = getString(Res.string.HG_USER_PROTOCOL_CHILD_PRIVACY_AGREEMENT);
        start = notice.indexOf(CHILD_PRIVACY_AGREEMENT);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!TextUtils.isEmpty(Const.getChildAgreementUrl())) {
                    try {
                        Uri uri = Uri.parse(Const.getChildAgreementUrl());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00abf7"));
                ds.clearShadowLayer();
            }
        }, start, start + CHILD_PRIVACY_AGREEMENT.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        final String THIRD_INFO = getString(Res.string.HG_USER_PROTOCOL_THIRD_INFO);
        start = notice.indexOf(THIRD_INFO);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (!TextUtils.isEmpty(Const.getThirdInfoListUrl())) {
                    try {
                        Uri uri = Uri.parse(Const.getThirdInfoListUrl());
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#00abf7"));
                ds.clearShadowLayer();
            }
        }, start, start + THIRD_INFO.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView noticeText = findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_TEXT_NOTICE);
        noticeText.setText(spannableStringBuilder);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        noticeText.setMovementMethod(new LinkMovementMethod());
        // Rewrapping waits for the first global layout so the view has its real width. The
        // listener removes itself first, so the relayout caused by setText does not run it again.
        noticeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                noticeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                CharSequence sequence = autoSplitText(noticeText);
                if (!TextUtils.isEmpty(sequence)) {
                    noticeText.setText(sequence);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Res must be ready before the layout is built, because the layout reads Res ids, strings
        // and drawables.
        Res.initIfNot(this);
        UserProtocolNoticeLayout layout = new UserProtocolNoticeLayout(this);
        setContentView(layout);
        // Lookups by id only work after setContentView has attached the layout.
        bgView = findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BG_LAYOUT);

        // Lets content extend behind the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Together with the swallowed back key, this leaves the two buttons as the only ways out.
        setFinishOnTouchOutside(false);

        RelativeLayout cancel = findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CANCEL);

        setNoticeText();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        RelativeLayout confirm = findViewById(Res.id.HG_USER_PROTOCOL_NOTICE_VIEW_BUTTON_CONFIRM);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before checkPermission, because any of its branches may finish the activity
                // and onDestroy checks this flag.
                isAgree = true;
                UserProtocolNotice.getInstance().setIsAgree();
                checkPermission();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any destruction before the confirm button was pressed closes every activity in the task
        // and ends the process with status 0.
        if (!isAgree) {
            finishAffinity();
            System.exit(0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot dismiss the notice; every other key is handled normally.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Finishes regardless of which permissions were granted; grantResults is not examined.
        if (requestCode == REQUEST_CODE) {
            finishActivity();
        }
    }
}
