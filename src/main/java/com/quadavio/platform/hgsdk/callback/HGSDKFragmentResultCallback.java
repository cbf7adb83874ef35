/*
 * Callback that receives a fragment's int result code and an Android Bundle of data.
 */
package com.quadavio.platform.hgsdk.callback;

import android.os.Bundle;

public interface HGSDKFragmentResultCallback {
    void onFragmentResult(int resultCode, Bundle data);
}
