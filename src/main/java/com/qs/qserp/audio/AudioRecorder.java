/*
 * Records microphone PCM through one shared AudioRecord, in one or more chunks, and joins the
 * chunks into a WAV file. createAudio fixes the format, the output path and a cache directory,
 * then marks the recorder READY. startRecord runs a ThreadRecorder task whose readdata streams
 * samples into a chunk file named by its start time until the shared mStatus leaves START. A pause
 * ends that task but keeps its chunk; a stop or the maxTime limit has doInBackground sort and
 * merge every chunk through AudioUtils, and onPostExecute then releases the recorder and reports
 * the result. Status changes made by the task go through progressSync, so the main thread applies
 * them and notifies the listener.
 */
package com.qs.qserp.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.OperationCanceledException;
import android.text.TextUtils;
import android.util.Log;

import com.qs.qserp.Utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import javax.crypto.ShortBufferException;

public class AudioRecorder {
    private static AudioRecorder sAudioRecorder;
    private final String TAG = AudioRecorder.class.getSimpleName();
    private AudioRecord mAudioRecord;

    private int audioSource = MediaRecorder.AudioSource.MIC;
    private int audioSampleRate = 16000;
    private int audioChannel = AudioFormat.CHANNEL_IN_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Compared in readdata against the start of the current chunk, so after a pause and resume the
     * limit counts again from the resume.
     */
    private int maxTime = 0;

    /**
     * Platform minimum for the chosen format; it sizes both the AudioRecord's internal buffer and
     * each read in readdata.
     */
    private int bufferSize = 0;
    private String audioFileName;

    private AudioRecorderListener mListener;

    private ThreadRecorder mThreadRecorder;

    /**
     * Written by the caller's thread in pauseRecord, stopRecord and cancleRecord and read by the
     * background loop; volatile lets the loop see the change on its next check.
     */
    private volatile int mStatus = Status.STATUS_NO_READY;

    /**
     * Directory path that ends with a separator, so a chunk path is this string plus a file name.
     */
    private String audioPcmCacheFile;

    /**
     * Double-checked creation: the lock is taken only while no instance exists, and every later
     * call returns the same recorder.
     */
    public static AudioRecorder instance() {
        if (sAudioRecorder == null) {
            synchronized (AudioRecorder.class) {
                if (sAudioRecorder == null) {
                    sAudioRecorder = new AudioRecorder();
                }
            }
        }
        return sAudioRecorder;
    }

    private AudioRecorder() {
    }

    /**
     * Mic, 16000 Hz, mono, 16-bit: the same values that AudioUtils writes into the WAV header.
     */
    public AudioRecorder createAudio(String audioFileName) {
        return createAudio(audioFileName, MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Every call overwrites all four capture settings and builds a new AudioRecord from them, so
     * it must run before each startRecord that follows a release.
     */
    public AudioRecorder createAudio(String audioFileName, int audioSource, int sampleRate, int channelConfig,
                                     int audioFormat) {
        this.audioSource = audioSource;
        this.audioSampleRate = sampleRate;
        this.audioChannel = channelConfig;
        this.audioEncoding = audioFormat;

        setAudioFileName(audioFileName);
        bufferSize = AudioRecord.getMinBufferSize(audioSampleRate, audioChannel, audioEncoding);
        mAudioRecord = new AudioRecord(audioSource, audioSampleRate, audioChannel, audioEncoding, bufferSize);

        // READY lets startRecord pass its first check, and the listener hears of the change.
        setStatus(Status.STATUS_READY);
        return self();
    }

    public AudioRecorder setAudioFileName(String audioFileName) {
        File wavFile = new File(audioFileName);
        // A name with no dot is taken as a prefix: "/x/rec/" has the name "rec", so the path
        // becomes "/x/rec/<uuid>.wav".
        if (!wavFile.getName().contains(".")) {
            audioFileName = audioFileName + UUID.randomUUID().toString() + ".wav";
            wavFile = new File(audioFileName);
        }
        // Parent directories are made now so the WAV output stream can be opened later.
        if (!wavFile.getParentFile().exists()) {
            wavFile.getParentFile().mkdirs();
        }
        this.audioFileName = audioFileName;
        // For example "/x/rec/a.wav" gives the chunk directory "/x/rec/a/".
        String name = wavFile.getName();
        // PCM chunks are cached in a directory named after the wav file (without extension)
        this.audioPcmCacheFile = wavFile.getParent() + File.separator + name.substring(0, name.lastIndexOf(".")) +
                File.separator;
        File cacheDir = new File(this.audioPcmCacheFile);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return self();
    }


    public AudioRecorder setMaxTime(int maxTime) {
        this.maxTime = maxTime;
        return self();
    }

    public AudioRecorder setRecorderListener(AudioRecorderListener listener) {
        this.mListener = listener;
        return self();
    }

    public void startRecord() throws IllegalStateException {
        // Both READY and PAUSE pass these checks, so the same call starts a recording and resumes
        // a paused one.
        if (mStatus == Status.STATUS_NO_READY || TextUtils.isEmpty(audioFileName)) {
            throw new IllegalStateException("the recorder does not ready, please check the permission");
        }
        if (mStatus == Status.STATUS_START) {
            throw new IllegalStateException("the recorder is working");
        }
        // A task that has not finished, such as one just started whose START has not arrived yet,
        // blocks a second start.
        if (mThreadRecorder != null && mThreadRecorder.getStatus() != AsyncTask.Status.FINISHED) {
            throw new IllegalStateException("the recorder is working");
        }

        // An AsyncTask can execute only once, so a finished task is replaced with a new one.
        if (mThreadRecorder == null || mThreadRecorder.getStatus() == AsyncTask.Status.FINISHED) {
            mThreadRecorder = new ThreadRecorder();
        }
        mThreadRecorder.execute();
    }

    /**
     * Stopping AudioRecord and leaving STATUS_START ends the read loop in ThreadRecorder. Its chunk
     * is kept: startRecord records the next one and stopRecord merges them.
     */
    public void pauseRecord() throws IllegalStateException {
        if (mStatus != Status.STATUS_START) {
            throw new IllegalStateException("the recorder is not in work");
        }
        mAudioRecord.stop();
        // The read loop sees PAUSE at its next check, ends, and writes no more to this chunk.
        setStatus(Status.STATUS_PAUSE);
    }

    public void stopRecord() throws IllegalStateException {
        if (mStatus == Status.STATUS_NO_READY || TextUtils.isEmpty(audioFileName)) {
            throw new IllegalStateException("the recorder is not in work");
        }
        // During a pause the reading task has ended, so once it is done a new task merges the chunks.
        boolean paused = mStatus == Status.STATUS_PAUSE;
        if (paused && mThreadRecorder.getStatus() != AsyncTask.Status.FINISHED) {
            throw new IllegalStateException("the recorder is working");
        }
        mAudioRecord.stop();
        // STOP must be set before the new ThreadRecorder is built, because its mergeOnly field
        // reads mStatus when the object is constructed.
        setStatus(Status.STATUS_STOP);
        if (paused) {
            mThreadRecorder = new ThreadRecorder();
            mThreadRecorder.execute();
        }
    }


    /**
     * While a chunk is recording, NO_READY ends the loop and doInBackground returns an
     * OperationCanceledException, so onPostExecute deletes the chunks and the output file.
     */
    public void cancleRecord() {
        setStatus(Status.STATUS_NO_READY);
    }

    /**
     * Also called at the end of every recording, but not at a pause, so each recording needs a fresh
     * createAudio().
     */
    public void release() {
        // NO_READY is set before mAudioRecord is freed, so startRecord refuses until createAudio
        // builds a new one.
        setStatus(Status.STATUS_NO_READY);
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    public int getStatus() {
        return mStatus;
    }

    private void setStatus(int status) {
        // Setting the current status again does nothing, so the listener is not told twice.
        if (mStatus == status) {
            return;
        }
        if (mListener != null) {
            // The listener runs before mStatus changes, so getStatus inside the callback still
            // returns the old value.
            mListener.onAudioRecordStatusChanged(mStatus, status);
        }
        mStatus = status;
    }

    /**
     * One execution records one chunk, or, when built during a stop after a pause, only merges the
     * chunks.
     */
    private class ThreadRecorder extends AsyncTask<Void, Integer, Exception> {

        /**
         * Set at the start of each readdata; it names the chunk file and feeds the
         * under-one-second check.
         */
        private long timeBegin = 0;
        private CountDownLatch countDownLatch;
        // Made by stopRecord during a pause: the task only merges the chunks.
        private final boolean mergeOnly = mStatus == AudioRecorder.Status.STATUS_STOP;

        @Override
        protected Exception doInBackground(Void... params) {
            // In merge-only mode readdata is skipped and timeBegin stays 0, so the elapsed time at
            // the short-recording check is huge and the check never fires.
            Exception result = mergeOnly ? null : readdata();
            if (result != null) {
                return result;
            }
            if (mStatus == AudioRecorder.Status.STATUS_NO_READY) {
                return new OperationCanceledException("取消录音");
            }

            // A paused task skips this block and returns null, so onPostExecute keeps the chunks.
            if (mStatus == AudioRecorder.Status.STATUS_STOP) {
                File[] pcmFiles = new File(audioPcmCacheFile).listFiles();
                try {
                    long time = System.currentTimeMillis() - timeBegin;
                    // A recording of one piece shorter than one second is reported as
                    // ShortBufferException instead of being merged. A piece after a pause is not.
                    if (time < 1000 && pcmFiles.length < 2) {
                        result = new ShortBufferException();
                    } else {
                        Arrays.sort(pcmFiles, new CompratorForPcmFile());
                        AudioUtils.mergePCMFilesToWAVFile(pcmFiles, audioFileName);
                    }
                } catch (Exception e) {
                    result = e;
                }
                // The chunk directory is removed whether the merge succeeded, failed or was judged
                // too short.
                Utils.deleteFile(audioPcmCacheFile);
            }
            return result;
        }


        // Publishes the values and blocks until the main thread has applied them
        protected void progressSync(Integer... values) {
            // A fresh latch is made before publishing, so onProgressUpdate counts down the very
            // latch this call waits on.
            countDownLatch = new CountDownLatch(1);
            publishProgress(values);
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values.length > 0) {
                // Runs on the main thread, so status changes coming from the task reach the
                // listener on that thread.
                setStatus(values[0]);
            }
            // Releases the background thread blocked in progressSync.
            countDownLatch.countDown();
        }

        @Override
        protected void onPostExecute(Exception error) {
            // A pause ends only this chunk: the recorder and the chunks stay for startRecord to
            // resume and for stopRecord to merge.
            if (error == null && mStatus == AudioRecorder.Status.STATUS_PAUSE) {
                return;
            }
            if (error != null) {
                // Any error, including a cancel or a short recording, removes both the chunks and
                // the output file.
                error.printStackTrace();
                Utils.deleteFile(audioPcmCacheFile);
                Utils.deleteFile(audioFileName);
            }
            // release runs before onAudioRecordEnd, so the listener first sees the change to
            // NO_READY and then the end.
            release();
            if (mListener != null) {
                mListener.onAudioRecordEnd(audioFileName, error);
            }
        }

        private Exception readdata() {
            timeBegin = System.currentTimeMillis();
            // A local copy keeps the read size fixed for this chunk even if createAudio changes
            // the field.
            int bufferSize = AudioRecorder.this.bufferSize;
            byte[] buffer = new byte[bufferSize];

            FileOutputStream os = null;
            try {
                // Chunk path is the cache directory plus the start time in milliseconds plus
                // ".pcm".
                File cache = new File(audioPcmCacheFile + timeBegin + ".pcm");
                if (cache.exists()) {
                    cache.delete();
                }
                os = new FileOutputStream(cache);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                // A failed open sets NO_READY; doInBackground returns the error at once and
                // onPostExecute deletes the files and reports it.
                progressSync(AudioRecorder.Status.STATUS_NO_READY);
                return e;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                progressSync(AudioRecorder.Status.STATUS_NO_READY);
                return e;
            }

            Log.d(TAG, "Start:" + audioFileName);
            try {
                mAudioRecord.startRecording();

                // Waiting until START is applied matters: otherwise the loop below could still see
                // READY and stop before reading anything.
                progressSync(AudioRecorder.Status.STATUS_START);

                while (mStatus == AudioRecorder.Status.STATUS_START) {
                    // Zero or a negative error code writes nothing and the loop simply reads
                    // again.
                    int read = mAudioRecord.read(buffer, 0, bufferSize);
                    if (read > 0) {
                        try {
                            os.write(buffer, 0, read);
                            if (mListener != null)
                                mListener.onAudioRecordUpdated(buffer, 0, read);
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage());
                            return e;
                        }
                    }

                    // maxTime is in milliseconds; 0 or less means no limit. Setting STATUS_STOP
                    // makes doInBackground merge the chunks.
                    if (maxTime > 0) {
                        // For example, with maxTime 60000 a chunk ends on the first read that
                        // finishes 60 s or more after it began.
                        if (System.currentTimeMillis() - timeBegin >= maxTime) {
                            mAudioRecord.stop();
                            // STOP makes doInBackground merge the chunks once this method returns.
                            progressSync(AudioRecorder.Status.STATUS_STOP);
                            break;
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // startRecording throws this when the AudioRecord was not initialized; the error
                // reaches onPostExecute, which deletes the files.
                e.printStackTrace();
                return e;
            } finally {
                // The chunk file is closed however the loop ends, including the early return on a
                // write error.
                try {
                    os.close();
                } catch (IOException e) {
                }
            }
            return null;
        }
    }

    // Orders PCM chunk files by their timestamp names
    class CompratorForPcmFile implements Comparator<File> {

        @Override
        public boolean equals(Object object) {
            return true;
        }

        @Override
        public int compare(File file1, File file2) {
            // Names are the millisecond start times from readdata, so for numbers of equal length
            // the string order is the recording order.
            String name1 = file1.getName();
            name1 = name1.substring(0, name1.lastIndexOf("."));
            String name2 = file2.getName();
            name2 = name2.substring(0, name2.lastIndexOf("."));
            return name1.compareTo(name2);
        }

    }

    /**
     * createAudio moves NO_READY to READY, the task sets START, callers or maxTime set PAUSE or
     * STOP, and cancel and release return to NO_READY.
     */
    public interface Status {
        public static final int STATUS_NO_READY = 0;
        public static final int STATUS_READY = 1;
        public static final int STATUS_START = 2;
        public static final int STATUS_PAUSE = 3;
        public static final int STATUS_STOP = 4;
    }

    /**
     * Status changes arrive on the caller's thread for pause, stop and cancel and on the main
     * thread from the task; onAudioRecordEnd comes from onPostExecute on the main thread.
     */
    public interface AudioRecorderListener {
        void onAudioRecordStatusChanged(int oldStatus, int status);

        void onAudioRecordEnd(String audioFile, Exception e);

        void onAudioRecordUpdated(byte[] byteBuffer, int offset, int length);
    }

    private AudioRecorder self() {
        return this;
    }
}
