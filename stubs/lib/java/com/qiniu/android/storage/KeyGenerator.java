// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): names
// the progress record of an upload from its key and local file.
package com.qiniu.android.storage;

import java.io.File;

public interface KeyGenerator {
    String gen(String key, File file);

    String gen(String key, String localFileName);
}
