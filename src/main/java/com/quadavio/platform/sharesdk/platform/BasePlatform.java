package com.quadavio.platform.sharesdk.platform;

import android.content.Context;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;

import java.util.ArrayList;

/**
 * A share target. The panel's share ids that lead to it are in getPlatformId, and its name in
 * getPlatformName is the one the panel draws its icons by.
 */
public abstract class BasePlatform {

    public abstract ArrayList<Integer> getPlatformId();

    public abstract String getPlatformName();

    public abstract void share(Context context, String type, HGShareData data, HGShareApiCallback hgShareApiCallback);

    /**
     * Type 1 carries a ReceivePermissionResult.
     */
    public abstract void receiveResult(int type, BaseReceiveData baseReceiveData);
}
