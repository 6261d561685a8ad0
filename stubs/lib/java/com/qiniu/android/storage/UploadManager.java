// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): uploads
// a local file under a key with an upload token. Each put runs on its own thread and sends one
// multipart/form-data POST to the zone's upload URL with the fields "key", "token" and "file"
// (the file's bytes, named after the local file); an answer that fails for a network or server
// reason is sent again up to retryMax times. The completion handler is then called on the main
// thread with the HTTP status and the JSON object the server answered (null if it sent none).
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private final Configuration config;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadManager(Configuration config) {
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .writeTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, key, token, completionHandler);
            }
        }, "upload " + key);
        thread.setDaemon(true);
        thread.start();
    }

    private void upload(String filePath, final String key, String token, final UpCompletionHandler completionHandler) {
        long start = System.currentTimeMillis();
        String url = config.zone.upHost();
        File file = new File(filePath);
        Reply reply;
        if (!file.isFile()) {
            reply = new Reply(ResponseInfo.InvalidFile, "no such file: " + filePath, null);
        } else if (file.length() == 0) {
            reply = new Reply(ResponseInfo.ZeroSizeFile, "file is empty: " + filePath, null);
        } else if (token == null || token.isEmpty()) {
            reply = new Reply(ResponseInfo.InvalidToken, "no upload token", null);
        } else {
            int sent = 0;
            do {
                reply = send(url, file, key, token);
                sent++;
            } while (sent <= config.retryMax && toInfo(reply, url, start).needRetry());
        }
        final ResponseInfo info = toInfo(reply, url, start);
        final JSONObject response = reply.body;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                completionHandler.complete(key, info, response);
            }
        });
    }

    private static ResponseInfo toInfo(Reply reply, String url, long start) {
        return new ResponseInfo(reply.statusCode, reply.error, url, (System.currentTimeMillis() - start) / 1000.0);
    }

    private Reply send(String url, File file, String key, String token) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (key != null) form.addFormDataPart("key", key);
        form.addFormDataPart("token", token);
        form.addFormDataPart("file", file.getName(), RequestBody.create(OCTET_STREAM, file));
        Request request = new Request.Builder().url(url).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            JSONObject json = null;
            try {
                if (!text.trim().isEmpty()) json = new JSONObject(text);
            } catch (JSONException e) {
                json = null;
            }
            String error = json == null ? null : json.optString("error", null);
            if (response.code() != 200 && error == null) {
                error = text.trim().isEmpty() ? response.message() : text;
            }
            return new Reply(response.code(), error, json);
        } catch (SocketTimeoutException e) {
            return new Reply(ResponseInfo.TimedOut, e.toString(), null);
        } catch (UnknownHostException e) {
            return new Reply(ResponseInfo.UnknownHost, e.toString(), null);
        } catch (ConnectException e) {
            return new Reply(ResponseInfo.CannotConnectToHost, e.toString(), null);
        } catch (IOException e) {
            return new Reply(ResponseInfo.NetworkError, e.toString(), null);
        }
    }

    private static final class Reply {
        final int statusCode;
        final String error;
        final JSONObject body;

        Reply(int statusCode, String error, JSONObject body) {
            this.statusCode = statusCode;
            this.error = error;
            this.body = body;
        }
    }
}
