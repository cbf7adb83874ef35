package com.quadavio.platform.hgsdk.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;

import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.utils.log.ULog;

/**
 * The platform SDK's pages: the agreement SDK's full-screen dialog, with the page name for the
 * events and a report to the game when the page goes with its Activity.
 */
public class BaseFragment extends com.quadavio.platform.hguseragreement.commom.view.BaseFragment {

    /**
     * The page name of the events; "" for a page that is not tracked.
     */
    public String onDialogPageName() {
        return "";
    }

    /**
     * Runs on each resume, after the page was pushed to EventPageTracker.
     */
    public void onDialogPageResume() {
    }

    /**
     * Runs when the page goes because its Activity finishes, before the user ended it.
     */
    protected void notifyGameCallBackIfUnexpectedFinish() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!onDialogPageName().isEmpty()) {
            EventPageTracker.pushPage(onDialogPageName());
        }
        onDialogPageResume();
    }

    @Override
    public void onDestroy() {
        Activity activity = getActivity();
        if (activity != null && activity.isFinishing()) {
            notifyGameCallBackIfUnexpectedFinish();
        }
        super.onDestroy();
    }

    /**
     * The centred box of the SDK's small pages, 41 % of the screen wide, added to root.
     */
    protected LinearLayout addDialogBox(RelativeLayout root) {
        Context context = root.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_dialog_round_bg"));
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(ViewHelper.getWidth(context, 0.41f), ViewGroup.LayoutParams.WRAP_CONTENT);
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(box, boxParams);
        return box;
    }

    /**
     * A text in the box: the close link when listener is set, else a notice.
     */
    protected TextView addText(LinearLayout box, String text, int id, View.OnClickListener listener) {
        Context context = box.getContext();
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setTextColor(HGResource.getColor(context, listener == null ? "color_4D4D4D" : "color_text_accent"));
        view.setOnClickListener(listener);
        box.addView(view);
        return view;
    }

    /**
     * The box's main button: white text on the confirm drawable.
     */
    protected Button addButton(LinearLayout box, String text, int id, View.OnClickListener listener) {
        Context context = box.getContext();
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        button.setBackgroundResource(HGResource.getDrawableId(context, "hg_sdk_icon_btn_black_ok"));
        button.setOnClickListener(listener);
        box.addView(button);
        return button;
    }

    protected void log(String msg) {
        ULog.i(getClass().getSimpleName(), msg);
    }
}
