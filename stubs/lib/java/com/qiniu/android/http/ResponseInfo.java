// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): the
// outcome of one upload, given to UpCompletionHandler: the HTTP status, or a negative code when the
// upload could not be sent or got no answer, and the error text.
package com.qiniu.android.http;

import java.util.Locale;

public final class ResponseInfo {
    // Codes of uploads that got no HTTP answer.
    public static final int NetworkError = -1;
    public static final int InvalidFile = -3;
    public static final int InvalidToken = -5;
    public static final int ZeroSizeFile = -6;
    public static final int TimedOut = -1001;
    public static final int UnknownHost = -1003;
    public static final int CannotConnectToHost = -1004;

    public final int statusCode;
    public final String error;
    public final String host;
    /** Seconds the upload took, retries included. */
    public final double duration;

    public ResponseInfo(int statusCode, String error, String host, double duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
        this.duration = duration;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    /** The network failed or the server had a fault: the same upload may succeed when sent again. */
    public boolean needRetry() {
        if (isOK()) return false;
        switch (statusCode) {
            case NetworkError:
            case TimedOut:
            case UnknownHost:
            case CannotConnectToHost:
                return true;
            default:
                return statusCode >= 500 && statusCode < 600;
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "{ResponseInfo: status:%d, error:%s, host:%s, duration:%.3f s}",
                statusCode, error, host, duration);
    }
}
