/*
 * Builds the centred account centre box in code for the mode it is given. Views are appended top
 * to bottom in call order: first the close button, then the mode's title and fields, then the
 * confirm button in modes 1 and 2. Each button and field a page needs gets a resource id, so the
 * pages find them by id and attach their own listeners. A mode other than 5, 1 or 2 gets only the
 * close button.
 */
package com.quadavio.platform.hgsdk.module.usercenter.fragment;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.contants.UserConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;

/**
 * The account centre's box, centred in its page: 5 the account management rows (change phone
 * with the current number, reset password, devices); 1 change phone (new number and its SMS
 * code); 2 reset password (SMS code to the current number and the new password). Each has the
 * close button; the pages set the listeners.
 */
public class HGSDKUserCenterActionView extends LinearLayout {

    public HGSDKUserCenterActionView(Context context, int mode) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        // The params are RelativeLayout ones because the pages place the box in a RelativeLayout
        // root, where CENTER_IN_PARENT centres it. ViewHelper gives the width for the factor 0.41.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewHelper.getWidth(context, 0.41f), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);

        Button close = new Button(context);
        close.setId(R.id.hg_user_center_action_view_button_close);
        close.setText(HGResource.getString(context, "hg_user_center_close"));
        // With weight 0 the close button keeps its own size, and END gravity puts it at the
        // trailing edge.
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
        ((LayoutParams) close.getLayoutParams()).gravity = Gravity.END;

        // The number is read once, at construction. It fills the change phone row and the reset
        // password notice.
        String phone = UserConfig.getInstance().getUserInfo().phone;
        // These rows carry ids so the page can find them and attach its listeners.
        if (mode == 5) {
            addTitle("hg_user_center_account_manage");
            addRow(R.id.hg_user_center_layout_replace_bind_phone_view, "hg_user_center_change_phone", phone);
            addRow(R.id.hg_user_center_layout_reset_password_view, "hg_user_center_reset_password", "");
            addRow(R.id.hg_user_center_layout_device_manage_view, "hg_user_center_device_manage", "");
        } else if (mode == 1) {
            addTitle("hg_user_center_change_phone");
            addEdit(R.id.hg_user_center_action_view_edit_phone, "hg_user_center_new_phone_hint", InputType.TYPE_CLASS_PHONE);
            addCodeRow();
        } else if (mode == 2) {
            addTitle("hg_user_center_reset_password");
            // String.format puts the current number into the resource's pattern.
            addText(String.format(HGResource.getString(context, "hg_user_center_code_to_phone"), phone), "color_FF575757");
            // The code row comes before the new password field, so the user gets the code first.
            addCodeRow();
            addEdit(R.id.hg_user_center_action_view_edit_password, "hg_user_center_new_password_hint",
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Mode 5 has no confirm button; its rows are tapped instead.
        if (mode == 1 || mode == 2) {
            Button confirm = new Button(context);
            confirm.setId(R.id.hg_user_center_action_view_button_confirm);
            confirm.setText(HGResource.getString(context, "hg_user_center_confirm"));
            confirm.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
            confirm.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
            addView(confirm);
        }
    }

    /**
     * Returns the view so a caller such as addTitle can adjust it.
     */
    private TextView addText(String text, String color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(HGResource.getColor(getContext(), color));
        addView(view);
        return view;
    }

    private void addTitle(String name) {
        addText(HGResource.getString(getContext(), name), "color_4D4D4D").setGravity(Gravity.CENTER);
    }

    /**
     * A row to tap: its name, and its tips on the right.
     */
    private void addRow(int id, String name, String tips) {
        LinearLayout row = new LinearLayout(getContext());
        row.setId(id);
        row.setOrientation(HORIZONTAL);
        TextView title = new TextView(getContext());
        title.setText(HGResource.getString(getContext(), name));
        title.setTextColor(HGResource.getColor(getContext(), "color_4D4D4D"));
        row.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView tipsView = new TextView(getContext());
        // Only the change phone row's tips gets an id, so the number shown there can be found and
        // changed later.
        if (id == R.id.hg_user_center_layout_replace_bind_phone_view) {
            tipsView.setId(R.id.hg_user_center_feature_button_tips);
        }
        tipsView.setText(tips);
        tipsView.setTextColor(HGResource.getColor(getContext(), "color_FF575757"));
        row.addView(tipsView);
        addView(row);
    }

    private EditText addEdit(int id, String hint, int inputType) {
        EditText edit = new EditText(getContext());
        edit.setId(id);
        edit.setHint(HGResource.getString(getContext(), hint));
        edit.setInputType(inputType);
        // Keeps each field to one line, as the inputs here are a number, a code or a password.
        edit.setSingleLine();
        addView(edit);
        return edit;
    }

    private void addCodeRow() {
        EditText code = addEdit(R.id.hg_user_center_action_view_edit_code, "hg_user_center_code_hint", InputType.TYPE_CLASS_NUMBER);
        // addEdit has already added the field to the box. A view can have only one parent, and
        // adding it to the row without removing it first would throw.
        removeView(code);
        LinearLayout row = new LinearLayout(getContext());
        // The code field takes the row's spare width and the send button keeps its own.
        row.addView(code, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setId(R.id.hg_user_center_action_view_button_send_code);
        send.setText(HGResource.getString(getContext(), "hg_user_center_send_code"));
        row.addView(send);
        addView(row);
    }
}
