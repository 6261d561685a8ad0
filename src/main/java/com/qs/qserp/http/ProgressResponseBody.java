/*
 * Sits between OkHttp and whoever reads the response. source() wraps the real body's source once
 * in a counting ForwardingSource, buffers it and caches the result. contentType and contentLength
 * pass straight through to the wrapped body.
 */
package com.qs.qserp.http;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a response body and reports to the listener: onProgressStart with the content length
 * when reading begins, then onProgressUpdate with the bytes read so far after every read, done
 * being true once the body is exhausted.
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        /**
         * contentLength is -1 when OkHttp does not know the body size.
         */
        void onProgressStart(long contentLength);

        void onProgressUpdate(long totalBytes, boolean done);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Built on the first call and reused. Wrapping again would restart the count at zero and
        // report start a second time.
        if (bufferedSource == null) {
            // With a null listener the body is still read and counted, but nothing is reported.
            if (progressListener != null) {
                progressListener.onProgressStart(contentLength());
            }
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // The running total for this one stream, kept inside the anonymous source.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks end of stream and adds 0. For example, reads of 8192, 1808
                // and then -1 report 8192, 10000 and 10000 with done true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (progressListener != null) {
                    progressListener.onProgressUpdate(totalBytesRead, bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
