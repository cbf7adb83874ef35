/*
 * Works as its own Runnable on a main-thread handler. generate fetches a scan id, draws it with
 * encode and schedules run. run checks the page and asks for the status, reposting itself until
 * status 2. login then trades the scan code for a token and hands it to the owning login fragment.
 * Page checks before each poll and before acting on answers end the loop once the fragment is
 * gone. A failed generate only logs, so no polling happens until generate is called again.
 */
package com.quadavio.platform.hgsdk.module.scan;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadavio.platform.hgsdk.http.business.OnTokenByScanCodeListener;
import com.quadavio.platform.hgsdk.http.business.ScanApi;
import com.quadavio.platform.hgsdk.http.business.ScanApiCallBack;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKLoginFragment;
import com.quadavio.platform.hgsdk.module.login.fragment.HGSDKOneLoginFragment;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONObject;

/**
 * The QR code of a login page (WidgetUtils.createQRCodeView): this device's scan-login code,
 * asked for and shown, then its state polled every 2 s while the page is up; an expired code is
 * replaced. Once another device confirmed it, its token goes on through the page's login chain.
 */
public class QRCodeLogin implements Runnable {

    private static final String TAG = "QRCodeLogin";
    /**
     * Milliseconds; each poll is posted only after the previous answer arrives, so the interval
     * runs from one answer to the next request.
     */
    private static final long POLL_INTERVAL = 2000;
    /**
     * The side of the square bitmap in pixels: 240 x 240 gives 57,600 pixels.
     */
    private static final int SIZE = 240;

    private final Context mContext;
    private final DialogFragment mFragment;
    private final ImageView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced by each generate; run always polls the current id.
     */
    private String mScanId;

    public QRCodeLogin(Context context, DialogFragment fragment, ImageView view) {
        mContext = context;
        mFragment = fragment;
        mView = view;
    }

    /**
     * isRemoving covers the window in which the fragment is still added but already closing.
     */
    private boolean pageUp() {
        return mFragment != null && mFragment.isAdded() && !mFragment.isRemoving();
    }

    public void generate() {
        ScanApi.genScanLogin(mContext, new ScanApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null body gives an empty id rather than null.
                mScanId = jsonObject == null ? "" : jsonObject.optString("scanId");
                try {
                    mView.setImageBitmap(encode(mScanId));
                } catch (WriterException e) {
                    // An encode failure logs and stops here: there is no new image and no polling.
                    ULog.e(TAG, "encode", e);
                    return;
                }
                // Polling starts only after the image is shown.
                mHandler.postDelayed(QRCodeLogin.this, POLL_INTERVAL);
            }

            @Override
            public void onBizError(int status, String msg) {
                // Errors only log; the view keeps whatever it showed, and no poll is scheduled.
                ULog.i(TAG, "no code: " + status + " " + msg);
            }

            @Override
            public void onNetworkError(int code, String msg) {
                ULog.i(TAG, "no code: " + code + " " + msg);
            }
        });
    }

    static Bitmap encode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Row-major: the pixel at x=3, y=2 lands at index 2*240+3 = 483.
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        // A stride of SIZE matches the row-major layout filled above.
        bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        return bitmap;
    }

    @Override
    public void run() {
        // A poll posted before the page closed ends here, and with it the loop.
        if (!pageUp()) {
            return;
        }
        ScanApi.getScanStatus(mContext, mScanId, new ScanApiCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Only status 2 leads to login; any other status, or a null body, polls again
                // after the interval.
                if (jsonObject != null && jsonObject.optInt("status") == 2) {
                    login(jsonObject.optString("scanCode"));
                } else {
                    mHandler.postDelayed(QRCodeLogin.this, POLL_INTERVAL);
                }
            }

            @Override
            public void onBizError(int status, String msg) {
                // expired or unknown: a new code
                if (pageUp()) {
                    // The page check keeps a closed page from requesting a new code.
                    generate();
                }
            }

            @Override
            public void onNetworkError(int code, String msg) {
                // Network errors keep the same code and retry after the interval.
                mHandler.postDelayed(QRCodeLogin.this, POLL_INTERVAL);
            }
        });
    }

    private void login(String scanCode) {
        ScanApi.tokenByScanCode(mContext, scanCode, new OnTokenByScanCodeListener() {
            @Override
            public void onSuccess(String token, String deviceToken) {
                // The token exchange can finish after the page has closed; the token is dropped
                // then.
                if (!pageUp()) {
                    return;
                }
                // Only the two login fragment types take the token; with any other fragment it
                // goes unused.
                if (mFragment instanceof HGSDKLoginFragment) {
                    ((HGSDKLoginFragment) mFragment).loginWithToken(token);
                } else if (mFragment instanceof HGSDKOneLoginFragment) {
                    ((HGSDKOneLoginFragment) mFragment).loginWithToken(token);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (pageUp()) {
                    // A failed exchange starts over with a new code while the page is up.
                    generate();
                }
            }
        });
    }
}
