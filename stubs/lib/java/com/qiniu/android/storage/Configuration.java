// Stand-in for qiniu-android-sdk 8.x (only 7.x is served, and the app is written for 8.x): the
// settings of an UploadManager. The stand-in sends each file in one form request, so it uses the
// timeouts, the retry count and the zone; the chunk, threshold, concurrency, resume-version and
// recorder settings are kept as given.
package com.qiniu.android.storage;

import com.qiniu.android.common.AutoZone;

public final class Configuration {
    public static final int RESUME_UPLOAD_VERSION_V2 = 2;

    final boolean useConcurrentResumeUpload;
    final int concurrentTaskCount;
    final int resumeUploadVersion;
    final int chunkSize;
    final int putThreshold;
    /** Seconds. */
    final int connectTimeout;
    /** Seconds. */
    final int responseTimeout;
    final int retryMax;
    final Recorder recorder;
    final KeyGenerator keyGen;
    final AutoZone zone;

    private Configuration(Builder builder) {
        useConcurrentResumeUpload = builder.useConcurrentResumeUpload;
        concurrentTaskCount = builder.concurrentTaskCount;
        resumeUploadVersion = builder.resumeUploadVersion;
        chunkSize = builder.chunkSize;
        putThreshold = builder.putThreshold;
        connectTimeout = builder.connectTimeout;
        responseTimeout = builder.responseTimeout;
        retryMax = builder.retryMax;
        recorder = builder.recorder;
        keyGen = builder.keyGen;
        zone = builder.zone;
    }

    public static class Builder {
        private boolean useConcurrentResumeUpload;
        private int concurrentTaskCount = 1;
        private int resumeUploadVersion = RESUME_UPLOAD_VERSION_V2;
        private int chunkSize = 2 * 1024 * 1024;
        private int putThreshold = 4 * 1024 * 1024;
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private int retryMax = 1;
        private Recorder recorder;
        private KeyGenerator keyGen;
        private AutoZone zone = new AutoZone();

        public Builder useConcurrentResumeUpload(boolean useConcurrentResumeUpload) {
            this.useConcurrentResumeUpload = useConcurrentResumeUpload;
            return this;
        }

        public Builder concurrentTaskCount(int concurrentTaskCount) {
            this.concurrentTaskCount = concurrentTaskCount;
            return this;
        }

        public Builder resumeUploadVersion(int resumeUploadVersion) {
            this.resumeUploadVersion = resumeUploadVersion;
            return this;
        }

        public Builder chunkSize(int chunkSize) {
            this.chunkSize = chunkSize;
            return this;
        }

        public Builder putThreshold(int putThreshold) {
            this.putThreshold = putThreshold;
            return this;
        }

        public Builder connectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            this.responseTimeout = seconds;
            return this;
        }

        public Builder retryMax(int retryMax) {
            this.retryMax = retryMax;
            return this;
        }

        public Builder recorder(Recorder recorder, KeyGenerator keyGen) {
            this.recorder = recorder;
            this.keyGen = keyGen;
            return this;
        }

        /**
         * Takes only an AutoZone here, where the SDK's builder takes any Zone (a FixedZone, for
         * one); the zone set here is where UploadManager reads the upload URL from, through
         * upHost().
         */
        public Builder zone(AutoZone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
