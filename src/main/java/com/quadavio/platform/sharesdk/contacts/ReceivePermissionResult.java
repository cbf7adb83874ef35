/*
 * Keeps the three arguments of an Activity's permission-result callback as given, not copied, so
 * they can be passed to the platforms as type 1 data.
 */
package com.quadavio.platform.sharesdk.contacts;

/**
 * A permission request's result, as the Activity received it.
 */
public class ReceivePermissionResult extends BaseReceiveData {
    private final int requestCode;
    private final String[] permissions;
    private final int[] grantResult;

    public ReceivePermissionResult(int requestCode, String[] permissions, int[] grantResult) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResult = grantResult;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int[] getGrantResult() {
        return grantResult;
    }
}
