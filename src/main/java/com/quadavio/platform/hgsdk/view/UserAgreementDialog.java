package com.quadavio.platform.hgsdk.view;

import android.content.Context;
import android.os.Bundle;

import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * One agreement page (type 1 user agreement, 2 privacy, 3 children's privacy or the carrier's)
 * under its title, opened from a login page: the user-agreement SDK's page, tracked.
 */
public class UserAgreementDialog extends com.quadavio.platform.hguseragreement.commom.utils.view.UserAgreementDialog {

    private final String mFromPage;
    private final int mType;

    public UserAgreementDialog(Context context, String title, String url, String fromPage, int type) {
        super(HGResource.withAgreementResources(context), title, url, () -> {
        });
        mFromPage = fromPage;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventProperty.obtain("hg_ui_agreement_exposure").fromPage(mFromPage).add("agreement_type", mType).track();
    }
}
