package com.quadavio.platform.hgsdk.view;

import android.content.Context;
import android.os.Bundle;

import com.quadavio.platform.hgsdk.statistic.EventProperty;
import com.quadavio.platform.hguseragreement.commom.utils.Res;

/**
 * One agreement page (type 1 user agreement, 2 privacy, 3 children's privacy or the carrier's)
 * under its title, opened from a login page: the user-agreement SDK's page, tracked.
 */
public class UserAgreementDialog extends com.quadavio.platform.hguseragreement.commom.utils.view.UserAgreementDialog {

    private final String mFromPage;
    private final int mType;

    public UserAgreementDialog(Context context, String title, String url, String fromPage, int type) {
        super(withResources(context), title, url, () -> {
        });
        mFromPage = fromPage;
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventProperty.obtain("hg_ui_agreement_exposure").fromPage(mFromPage).add("agreement_type", mType).track();
    }

    /** The user-agreement SDK's resources are looked up by name once it has a context. */
    private static Context withResources(Context context) {
        Res.initIfNot(context);
        return context;
    }
}
