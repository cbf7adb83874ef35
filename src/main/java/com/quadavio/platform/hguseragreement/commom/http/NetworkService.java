/*
 * Sends GET and JSON POST requests through one shared OkHttpClient and reports each outcome to a
 * RequestCallback. getInstance creates the single instance lazily under the class lock. Both
 * request methods build a Request and pass it to enqueue, which turns OkHttp's two callbacks into
 * one success or failed call per request.
 */
package com.quadavio.platform.hguseragreement.commom.http;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Asynchronous requests on OkHttp. The callback runs on OkHttp's thread: success gets the body of
 * a 2xx answer, failed gets the HTTP code of any other answer, or -1 when no answer came.
 */
public class NetworkService {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static NetworkService s_Instance;

    private final OkHttpClient okHttpClient;

    private NetworkService() {
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLogger());
        // Level BODY sends the headers and full bodies of each request and answer to HttpLogger.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        okHttpClient = new OkHttpClient.Builder().addInterceptor(logInterceptor).build();
    }

    public static synchronized NetworkService getInstance() {
        if (s_Instance == null) {
            s_Instance = new NetworkService();
        }
        return s_Instance;
    }

    public void Get(String url, RequestCallback callback) {
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    public void Post(String url, JSONObject params, RequestCallback callback) {
        // params must not be null; its toString() becomes the body, sent as application/json in
        // UTF-8.
        enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, params.toString())).build(), callback);
    }

    private void enqueue(Request request, final RequestCallback callback) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(-1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // A response body can be read only once, so it is copied into a String before
                    // the response is closed.
                    body = response.body().string();
                } catch (IOException e) {
                    callback.failed(-1);
                    return;
                } finally {
                    // The finally block also runs after a failed read, so the response is always
                    // closed; the checks below only use the status, which stays available after
                    // closing.
                    response.close();
                }
                // isSuccessful() is true for codes 200 to 299, so a 404 answer reaches failed(404)
                // and its body is dropped.
                if (response.isSuccessful()) {
                    callback.success(body);
                } else {
                    callback.failed(response.code());
                }
            }
        });
    }
}
