// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): where
// resumable uploads keep their progress records. The stand-in's uploads are single requests with
// nothing to resume, so no record is written.
package com.qiniu.android.storage;

public interface Recorder {
}
