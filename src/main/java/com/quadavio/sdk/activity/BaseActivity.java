/*
 * Base activity that owns two dialogs (a single message alert and a reusable loading dialog) and
 * runs one HTTP request at a time through AsyncTasks. sendService posts once, while
 * sendPollingService keeps posting until the callbacks accept a response or a fixed schedule of
 * waits runs out. Both task types share m_isSendingService: the send methods set it, onPostExecute
 * clears it, and while it is set any further send returns false. Each task shows the loading
 * dialog and asks the callbacks for the request body in onPreExecute on the UI thread. It then
 * does the network work in doInBackground, and finally hides the dialog and reports through
 * onSucceed or onFail.
 */
package com.quadavio.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.quadavio.sdk.HGCallbacks;
import com.quadavio.sdk.HGSDK;
import com.quadavio.sdk.utils.HttpErrorException;
import com.quadavio.sdk.utils.HttpUtils;
import com.quadavio.sdk.utils.Res;
import com.quadavio.sdk.utils.TextUtils;

import org.json.JSONObject;

public class BaseActivity extends Activity {
    /**
     * Shows at most one alert; if one is already on screen, the new message is dropped and its
     * callback never runs. The dialog cannot be cancelled, so the OK button is the only way to
     * close it.
     */
    public void alert(String message, final Runnable callback) {
        if (m_alertDialog == null || !m_alertDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("");
            builder.setMessage(message);
            builder.setNeutralButton(Res.getString(Res.string.HG_DIALOG_OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is cleared before the callback runs, so the callback may itself
                    // call alert and open a new dialog.
                    if (m_alertDialog != null) {
                        m_alertDialog.dismiss();
                        m_alertDialog = null;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }
            });
            m_alertDialog = builder.create();
            m_alertDialog.show();
        }
    }

    @Override
    public void finish() {
        // Dismissing first means no dialog is left attached to the window of a closing activity.
        this._dismissAllDialogs();
        super.finish();
    }

    /**
     * Uses hide() rather than dismiss(), so the same Dialog object is kept and shown again by
     * showNetworkLoading.
     */
    public void hideNetworkLoading() {
        if (m_networkDialog != null) {
            m_networkDialog.hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the title has to be requested before any content view is set, so subclasses
        // call super.onCreate before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup for a destroy that did not go through finish(); running it twice is
        // harmless because each field is nulled after dismissal.
        this._dismissAllDialogs();
        super.onDestroy();
    }

    /**
     * Returns false without starting anything if a request of either kind is in flight or
     * callbacks is null. It has to be called on the UI thread, as AsyncTask.execute requires.
     */
    public boolean sendPollingService(String url, HGCallbacks.Network callbacks) {
        if (!m_isSendingService && callbacks != null) {
            m_isSendingService = true;
            new BaseActivity.PollingTask(url, callbacks).execute(new String[0]);
            return true;
        }
        return false;
    }

    /**
     * Uses the same guard and return value as sendPollingService, but the task makes a single
     * POST.
     */
    public boolean sendService(String url, HGCallbacks.Network callbacks) {
        if (!m_isSendingService && callbacks != null) {
            m_isSendingService = true;
            new BaseActivity.ServiceTask(url, callbacks).execute(new String[0]);
            return true;
        }
        return false;
    }

    public void showNetworkLoading() {
        // The dialog is built once and then reused; its transparent window background leaves only
        // the inflated layout visible, stretched to fill the dialog.
        if (m_networkDialog == null) {
            Dialog dialog = new Dialog(this);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            View view = getLayoutInflater().inflate(Res.layout.NETWORK_LOADING, null);
            dialog.setContentView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            m_networkDialog = dialog;
        }
        m_networkDialog.show();
    }

    /**
     * Both fields are nulled, so later calls build fresh dialogs instead of reusing dismissed
     * ones.
     */
    private void _dismissAllDialogs() {
        if (m_networkDialog != null) {
            m_networkDialog.dismiss();
            m_networkDialog = null;
        }
        if (this.m_alertDialog != null) {
            this.m_alertDialog.dismiss();
            this.m_alertDialog = null;
        }
    }

    /**
     * Waits in milliseconds between polling attempts, indexed by the try count. With six entries
     * the loop makes up to seven requests and sleeps 2000+3000+5000+10000+15000+15000 = 50000 ms
     * in total, not counting request time.
     */
    private static final int POLLING_INTERVALS[] = new int[]{2000, 3000, 5000, 10000, 15000, 15000};
    private Dialog m_alertDialog;
    /**
     * Read and written only on the UI thread: set in the send methods and cleared in each task's
     * onPostExecute.
     */
    private boolean m_isSendingService = false;
    private Dialog m_networkDialog;

    /**
     * Carries one outcome from doInBackground to onPostExecute; body holds the response on
     * success, or the server's error text on a non-timeout failure.
     */
    private class NetworkResult {
        public String body;
        public String errorInfo;
        public boolean isSucceed;
        public boolean isTimeout;
    }

    @SuppressLint("StaticFieldLeak")
    private class ServiceTask extends AsyncTask<String, Void, BaseActivity.NetworkResult> {
        @Override
        protected NetworkResult doInBackground(String... params) {
            NetworkResult result = new NetworkResult();
            try {
                String resp = HttpUtils.httpPost(m_url, m_requestBody);
                result.body = resp;
                result.isSucceed = true;
            } catch (HttpErrorException e) {
                result.isSucceed = false;
                if (e.isTimeout) {
                    result.errorInfo = HG_NETWORK_TIMEOUT;
                    result.isTimeout = true;
                } else {
                    // Falls back to "(%d)" when the resource string is missing, so code 404
                    // becomes "(404)". Only HttpErrorException is caught here.
                    result.errorInfo = TextUtils.formatSafe(HG_NETWORK_ERROR == null ? "(%d)" : HG_NETWORK_ERROR, e.code);
                    result.body = e.errorInfo;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(NetworkResult networkResult) {
            super.onPostExecute(networkResult);
            hideNetworkLoading();
            // The flag is cleared before the callbacks run, so onSucceed or onFail can start the
            // next request straight away.
            m_isSendingService = false;
            if (networkResult.isSucceed) {
                if (HGSDK.getInstance().isDebug()) {
                    Log.d("HGSDK Network", String.format("request to [%s] succeeded with body:%s",
                            m_url,
                            networkResult.body != null ? networkResult.body : ""));
                }
                m_callbacks.onSucceed(networkResult.body);
            } else {
                if (HGSDK.getInstance().isDebug()) {
                    Log.d("HGSDK Network", String.format("request to [%s] failed with info:%s, body:%s",
                            m_url,
                            networkResult.errorInfo != null ? networkResult.errorInfo : "",
                            networkResult.body != null ? networkResult.body : ""));
                }
                m_callbacks.onFail(networkResult.errorInfo, networkResult.isTimeout);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showNetworkLoading();
            // The body is taken once on the UI thread before the background work starts; the
            // background thread only reads it.
            this.m_requestBody = m_callbacks.onRequest();
            if (HGSDK.getInstance().isDebug()) {
                Log.d("HGSDK Network", String.format("request to [%s] with body:%s", m_url, m_requestBody != null? m_requestBody.toString():""));
            }
        }

        public ServiceTask(String url, HGCallbacks.Network callbacks) {
            m_url = url;
            m_callbacks = callbacks;
        }

        private JSONObject m_requestBody;
        /**
         * Resolved when the task is constructed, which happens on the thread that calls
         * sendService.
         */
        private final String HG_NETWORK_ERROR = Res.getString(Res.string.HG_NETWORK_ERROR);
        private final String HG_NETWORK_TIMEOUT = Res.getString(Res.string.HG_NETWORK_TIMEOUT);
        private HGCallbacks.Network m_callbacks;
        private String m_url;
    }

    @SuppressLint("StaticFieldLeak")
    private class PollingTask extends AsyncTask<String, Void, BaseActivity.NetworkResult> {
        @Override
        protected BaseActivity.NetworkResult doInBackground(String... params) {
            boolean isSucceed = false;
            NetworkResult lastResponse;

            while (true) {
                BaseActivity.NetworkResult result = new BaseActivity.NetworkResult();
                try {
                    String resp = HttpUtils.httpPost_Polling(m_url, m_requestBody);
                    result.body = resp;
                    result.isSucceed = true;
                } catch (HttpErrorException e) {
                    result.isSucceed = false;
                    if (e.isTimeout) {
                        result.isTimeout = true;
                        result.errorInfo = HG_NETWORK_TIMEOUT;
                    } else {
                        String format = HG_NETWORK_ERROR;
                        if (format == null) {
                            format = "(%d)";
                        }
                        result.errorInfo = String.format(format, e.code);
                        result.body = e.errorInfo;
                    }
                }
                // A failed or timed-out attempt is not reported on its own; it falls through to
                // the retry path, just like a response the callbacks want to continue past.
                if (result.isSucceed && !result.isTimeout && !m_callbacks.checkShouldContinue(result.body)) {
                    lastResponse = result;
                    isSucceed = true;
                    break;
                }

                // retries exhausted: report a bare timeout
                if (m_tryCount >= POLLING_INTERVALS.length) {
                    // The fresh result has a null body and errorInfo, so onFail later receives
                    // null as its error text.
                    lastResponse = new BaseActivity.NetworkResult();
                    break;
                }

                if (m_isDebug) {
                    Log.d("HGSDK Network", TextUtils.formatSafe("request to %s is processing, continue with response:%s", m_url, result.body));
                }
                try {
                    // The post-increment sleeps for the current slot and then advances it. An
                    // interrupted sleep is ignored, and the next attempt starts at once.
                    Thread.sleep(POLLING_INTERVALS[m_tryCount++]);
                } catch (Exception e) {
                }
            }
            // The loop leaves only through the two breaks, so isTimeout ends up true exactly when
            // the retries ran out.
            lastResponse.isSucceed = isSucceed;
            lastResponse.isTimeout = !isSucceed;
            return lastResponse;
        }

        @Override
        protected void onPostExecute(NetworkResult networkResult) {
            super.onPostExecute(networkResult);
            hideNetworkLoading();
            m_isSendingService = false;
            if (networkResult.isSucceed) {
                if (HGSDK.getInstance().isDebug()) {
                    Log.d("HGSDK Polling", TextUtils.formatSafe("request to [%s] succeeded with body:%s",
                            m_url,
                            networkResult.body != null ? networkResult.body : ""));
                }
                m_callbacks.onSucceed(networkResult.body);
            } else if (networkResult.isTimeout) {
                if (HGSDK.getInstance().isDebug()) {
                    Log.d("HGSDK Polling", TextUtils.formatSafe("request to [%s] timout",
                            m_url));
                }
                m_callbacks.onFail(networkResult.errorInfo, true);
            } else {
                if (HGSDK.getInstance().isDebug()) {
                    Log.d("HGSDK Polling", TextUtils.formatSafe("request to [%s] failed with info:%s, body:%s",
                            m_url,
                            (networkResult.errorInfo != null ? networkResult.errorInfo : ""),
                            (networkResult.body != null ? networkResult.body : "")));
                }
                m_callbacks.onFail(networkResult.errorInfo, false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showNetworkLoading();
            this.m_requestBody = m_callbacks.onRequest();
            // Debug mode and the try count are fixed here on the UI thread and then read by the
            // background loop; resetting m_tryCount gives each run the full schedule.
            this.m_isDebug = HGSDK.getInstance().isDebug();
            this.m_tryCount = 0;
            if (this.m_isDebug) {
                Log.d("HGSDK Network", String.format("request to [%s] with body:%s", m_url, m_requestBody != null? m_requestBody.toString():""));
            }
        }

        public PollingTask(String url, HGCallbacks.Network callbacks) {
            m_isDebug = false;
            m_url = url;
            m_callbacks = callbacks;
        }

        private boolean m_isDebug;
        private JSONObject m_requestBody;
        private final String HG_NETWORK_ERROR = Res.getString(Res.string.HG_NETWORK_ERROR);
        private final String HG_NETWORK_TIMEOUT = Res.getString(Res.string.HG_NETWORK_TIMEOUT);
        private HGCallbacks.Network m_callbacks;
        private int m_tryCount = 0;
        private String m_url;
    }
}
