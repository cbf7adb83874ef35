/*
 * Builds in code the dialog that asks for consent to updated agreements. It shows a title, a
 * notice whose tap opens the user agreement, and disagree and agree buttons inside the box from
 * addDialogBox. The two buttons differ in who closes the page. Disagree dismisses it before
 * telling the listener. Agree leaves it open and hands the fragment to onConfirmClick, so the
 * listener can dismiss it later. With no listener set, agree does nothing and disagree only closes
 * the page.
 */
package com.quadavio.platform.hgsdk.view;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * Asks a signed-in user to accept the updated agreements. Agree hands the page to the listener,
 * which dismisses it once the server took the consent; disagree closes it.
 */
public class AgreementUpdateFragment extends BaseFragment {

    /**
     * A plain field, not kept in the fragment's saved state, so a fragment re-created by the
     * system has no listener until one is set again.
     */
    private OnClickListener mListener;

    public interface OnClickListener {
        void onConfirmClick(AgreementUpdateFragment fragment);

        void onCancelClick();
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public String onDialogPageName() {
        // The same page name is passed below as the from page of the agreement dialog opened from
        // the notice.
        return "privacyupdate";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final Context context = getActivity();
        RelativeLayout root = new RelativeLayout(context);
        LinearLayout box = addDialogBox(root);

        TextView title = new TextView(context);
        title.setText(HGResource.getString(context, "hg_platform_agreement_update_title"));
        title.setTextColor(HGResource.getColor(context, "color_4D4D4D"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16));
        box.addView(title);

        // A tap on the notice opens the agreement dialog with type 1 and the user-agreement title
        // and URL, tracked as coming from privacyupdate.
        addText(box, HGResource.getString(context, "hg_platform_agreement_update_notice"), View.NO_ID, v -> new UserAgreementDialog(context,
                HGResource.getString(context, "hg_platform_user_agreement"),
                SDKConfig.getInstance().getUserAgreementUrl(), "privacyupdate", 1).show());

        Button disagree = new Button(context);
        disagree.setId(R.id.hg_agreement_update_button_disagree);
        disagree.setText(HGResource.getString(context, "hg_platform_disagree"));
        disagree.setOnClickListener(v -> {
            // Dismissed before the listener runs, allowing state loss, so onCancelClick is called
            // while the page is already closing.
            dismissAllowingStateLoss();
            if (mListener != null) {
                mListener.onCancelClick();
            }
        });
        box.addView(disagree);

        addButton(box, HGResource.getString(context, "hg_platform_agree"), R.id.hg_agreement_update_button_agree, v -> {
            if (mListener != null) {
                // The page is not dismissed here; the listener receives this fragment and closes
                // it once it is done.
                mListener.onConfirmClick(this);
            }
        });
        return root;
    }
}
