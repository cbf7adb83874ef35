/*
 * Stand-in of the TapTap SDK (com.taptap.sdk): what TapTapUpdate.updateGame reports back.
 */
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    /** The player left the update without updating. */
    void onCancel();
}
