/*
 * Sends GET and form POST requests through one shared OkHttp client with a 15 s connect timeout
 * and a 30 s read timeout. getRequest and postRequest build a request and pass it to enqueue,
 * which runs it on OkHttp's threads and reports the body, or null, through the callback.
 * getRequestSync instead blocks the caller. Both paths read the result through bodyOf, which turns
 * a non-2xx status or a missing body into null.
 */
package com.qs.qserp.Utils;

import com.orhanobut.logger.Logger;
import com.qs.qserp.callback.HttpCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP requests. The async forms run on OkHttp's threads and hand the body, or null on a
 * network error or a non-2xx status, to HttpCallback.callback.
 */
public class Http {
    /**
     * The request-data key whose value is sent as this request header instead of a form field.
     */
    public static String HEADER_TOKEN = "token";

    /**
     * One client for all requests, so every call shares its connection pool, its threads and these
     * timeouts.
     */
    private static final OkHttpClient sClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static void getRequest(String url, final HttpCallback cb) {
        Request request = new Request.Builder().url(url).get().build();
        enqueue(request, cb);
    }

    public static void postRequest(String url, Map<String, String> data, final HttpCallback cb) {
        Request.Builder builder = new Request.Builder().url(url);
        FormBody.Builder form = new FormBody.Builder();
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                // A key with a null value is dropped entirely, so it becomes neither a form field
                // nor a header.
                if (entry.getValue() == null) continue;
                // For example, {"token":"abc","id":"7"} sends the header token: abc and the form
                // body id=7.
                if (HEADER_TOKEN.equals(entry.getKey())) {
                    builder.header(HEADER_TOKEN, entry.getValue());
                } else {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        // A null or empty map still sends a POST, with an empty form body.
        enqueue(builder.post(form.build()).build(), cb);
    }

    /**
     * Blocks the calling thread; returns the body, or null on any failure.
     */
    public static String getRequestSync(String url) {
        Request request = new Request.Builder().url(url).get().build();
        // try-with-resources closes the response and frees its connection, even when bodyOf
        // returns null.
        try (Response response = sClient.newCall(request).execute()) {
            return bodyOf(response);
        } catch (IOException e) {
            Logger.e("getRequestSync " + url + ": " + e);
            return null;
        }
    }

    private static void enqueue(final Request request, final HttpCallback cb) {
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.e("http " + request.url() + ": " + e);
                // A failed connection gives the callback null, the same as a bad status does, so
                // callers cannot tell the two apart.
                if (cb != null) cb.callback(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = bodyOf(response);
                } catch (IOException e) {
                    Logger.e("http " + request.url() + ": " + e);
                    body = null;
                } finally {
                    // Closing in finally frees the response even when reading the body throws; the
                    // callback runs only after the close.
                    response.close();
                }
                if (cb != null) cb.callback(body);
            }
        });
    }

    private static String bodyOf(Response response) throws IOException {
        ResponseBody body = response.body();
        // isSuccessful covers status 200–299. A 404, for example, logs "status 404" and returns
        // null.
        if (!response.isSuccessful() || body == null) {
            Logger.e("http " + response.request().url() + ": status " + response.code());
            return null;
        }
        // string() reads the whole body into memory and can be called only once per response.
        return body.string();
    }
}
