// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): a
// Recorder whose records are files in one folder (made if missing). The stand-in's uploads are
// single requests with nothing to resume, so no record is written.
package com.qiniu.android.storage;

import java.io.File;

public final class FileRecorder implements Recorder {
    private final File directory;

    public FileRecorder(String directory) {
        this.directory = new File(directory);
        this.directory.mkdirs();
    }
}
