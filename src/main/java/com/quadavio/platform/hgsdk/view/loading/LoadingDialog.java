package com.quadavio.platform.hgsdk.view.loading;

import android.content.Context;

import com.quadavio.platform.hguseragreement.commom.utils.Res;

/**
 * The loading overlay of the login chain: the user-agreement SDK's loading dialog, not
 * cancellable, only code dismisses it.
 */
public class LoadingDialog extends com.quadavio.platform.hguseragreement.commom.utils.view.LoadingDialog {

    public LoadingDialog(Context context) {
        super(withResources(context));
    }

    /** The user-agreement SDK's resources are looked up by name once it has a context. */
    private static Context withResources(Context context) {
        Res.initIfNot(context);
        return context;
    }
}
