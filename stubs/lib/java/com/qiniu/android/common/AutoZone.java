// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): the zone
// that tells UploadManager where to send files. Here every upload goes to the project's HTTP
// stand-in (stubs/hosts maps its name to this machine), which stores the file under its key.
package com.qiniu.android.common;

public final class AutoZone {
    private static final String UP_URL = "http://up.service.example:6688/upload";

    /** URL the multipart upload form is posted to. */
    public String upHost() {
        return UP_URL;
    }
}
