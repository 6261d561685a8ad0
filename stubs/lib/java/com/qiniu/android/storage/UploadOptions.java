// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): extra
// settings of one put; the app passes none (null).
package com.qiniu.android.storage;

public final class UploadOptions {
}
