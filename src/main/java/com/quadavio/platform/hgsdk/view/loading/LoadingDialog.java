package com.quadavio.platform.hgsdk.view.loading;

import android.content.Context;

import com.quadavio.platform.hgsdk.module.HGResource;

/**
 * The loading overlay of the login chain: the user-agreement SDK's loading dialog, not
 * cancellable, only code dismisses it.
 */
public class LoadingDialog extends com.quadavio.platform.hguseragreement.commom.utils.view.LoadingDialog {

    public LoadingDialog(Context context) {
        super(HGResource.withAgreementResources(context));
    }
}
