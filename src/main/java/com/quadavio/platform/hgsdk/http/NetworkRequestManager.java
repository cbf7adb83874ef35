/*
 * Wraps one shared OkHttp client and sends each request asynchronously, so both send methods
 * return at once. OkHttp's worker thread turns the outcome into an int code and a string, and
 * deliver posts that pair to the main looper, so every RequestCallback runs on the UI thread. A
 * non-2xx body is wrapped in a JSON object, while a transport or read error is reported as
 * NETWORK_ERROR with the exception's message.
 */
package com.quadavio.platform.hgsdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadavio.platform.hgsdk.utils.log.ULog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The SDK's HTTP calls. The callback runs on the main thread with code 0 and the body for a
 * 2xx answer; with the HTTP status and {"body": body} for another answer; with 100000 and the
 * error text when the server could not be reached.
 */
public class NetworkRequestManager {

    private static final String TAG = "NetworkRequestManager";
    /**
     * 100000 lies outside the HTTP status range, so callers can tell an unreachable server from a
     * server error.
     */
    public static final int NETWORK_ERROR = 100000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final NetworkRequestManager sInstance = new NetworkRequestManager();

    /**
     * Shared by every request, with connect and read timeouts of 10 seconds each.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface RequestCallback {
        void onResult(int code, String msg);
    }

    public static NetworkRequestManager getInstance() {
        return sInstance;
    }

    public void sendGetRequest(Context context, String url, RequestCallback callback) {
        send(new Request.Builder().url(url).get().build(), callback);
    }

    public void sendPostRequest(Context context, JSONObject params, String url, RequestCallback callback) {
        // Sends the params object's toString form as the JSON request body.
        send(new Request.Builder().url(url).post(RequestBody.create(JSON, params.toString())).build(), callback);
    }

    private void send(Request request, final RequestCallback callback) {
        // enqueue runs the call and these callbacks on OkHttp's background thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULog.e(TAG, "request failed: " + call.request().url(), e);
                // String.valueOf turns a null exception message into "null" instead of passing
                // null to the callback.
                deliver(callback, NETWORK_ERROR, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body can be read only once, and a missing body becomes "".
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        deliver(callback, 0, body);
                    } else {
                        // For example, HTTP 500 with body oops is delivered as code 500 with msg
                        // {"body":"oops"}.
                        deliver(callback, response.code(), new JSONObject().put("body", body).toString());
                    }
                } catch (IOException | JSONException e) {
                    // A failure while reading the body is reported like an unreachable server.
                    deliver(callback, NETWORK_ERROR, String.valueOf(e.getMessage()));
                } finally {
                    // Closing in finally releases the connection on every path.
                    response.close();
                }
            }
        });
    }

    private void deliver(final RequestCallback callback, final int code, final String msg) {
        // Posting to the main looper lets callbacks touch views; callback must not be null, or the
        // main thread throws.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(code, msg);
            }
        });
    }
}
