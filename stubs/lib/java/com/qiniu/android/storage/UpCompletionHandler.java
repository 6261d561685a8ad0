// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): told on
// the main thread how an UploadManager.put ended, with the JSON the server answered (or null).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
