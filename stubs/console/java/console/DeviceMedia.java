package console;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

/**
 * Stands for the device's microphone and media framework (part of the device console, not of the
 * app; the test harness uses it too). Robolectric's AudioRecord hands out data as fast as it is
 * read, and its MediaPlayer / MediaMetadataRetriever know no file. Here the microphone gives quiet
 * noise in real time (a read of N bytes takes as long as N bytes of sound last, by Thread.sleep:
 * Robolectric's SystemClock does not run on its own), so a recording lasts as long as the finger is
 * held; the player and the retriever read a file's length from its header (WAV: data size / byte
 * rate; MP4/3GP: the movie header), and a file they cannot read plays as a broken one (an error at
 * once). {@link #install()} before each run (Robolectric resets these after each test); the
 * retriever needs {@link Retriever} among the run's shadows.
 */
public final class DeviceMedia {

    private DeviceMedia() {
    }

    /** The microphone and the player's file reader, for this test / run. */
    public static void install() {
        Map<AudioRecord, Microphone> mics = new WeakHashMap<>();
        // Robolectric asks for the source on every read: one microphone per AudioRecord keeps its clock
        ShadowAudioRecord.setSourceProvider(record -> {
            synchronized (mics) {
                return mics.computeIfAbsent(record, Microphone::new);
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(DeviceMedia::mediaInfo);
    }

    // ---------------------------------------------------------------- microphone

    /** Quiet noise at the record's rate, channels and encoding, delivered no faster than it lasts. */
    static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final long bytesPerSecond;
        private final int encoding;
        private final Random random = new Random();
        private long startNanos = -1;
        private long delivered;

        Microphone(AudioRecord record) {
            encoding = record.getAudioFormat();
            int sampleBytes = encoding == AudioFormat.ENCODING_PCM_8BIT ? 1
                    : encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
            bytesPerSecond = (long) record.getSampleRate() * Math.max(1, record.getChannelCount()) * sampleBytes;
        }

        /** Waits until the sound of the next size bytes has been spoken (blocking) or returns what is there. */
        private synchronized int take(int size, boolean blocking) {
            long now = System.nanoTime();
            if (startNanos < 0) {
                startNanos = now;
            }
            if (!blocking) {
                long spoken = (now - startNanos) * bytesPerSecond / 1_000_000_000L;
                size = (int) Math.max(0, Math.min(size, spoken - delivered));
            }
            delivered += size;
            long due = startNanos + delivered * 1_000_000_000L / bytesPerSecond;
            try {
                while ((now = System.nanoTime()) < due) {
                    long ns = due - now;
                    Thread.sleep(ns / 1_000_000, (int) (ns % 1_000_000));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return size;
        }

        @Override
        public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            int n = take(size, blocking);
            if (encoding == AudioFormat.ENCODING_PCM_8BIT) {
                for (int i = 0; i < n; i++) {
                    data[offset + i] = (byte) (128 + random.nextInt(3) - 1);
                }
            } else {
                // 16-bit little-endian samples (float data read as bytes gets the same quiet values)
                for (int i = 0; i + 1 < n; i += 2) {
                    int s = random.nextInt(17) - 8;
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
            }
            return n;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
            int n = take(size * 2, blocking) / 2;
            for (int i = 0; i < n; i++) {
                data[offset + i] = (short) (random.nextInt(17) - 8);
            }
            return n;
        }

        @Override
        public int readInFloatArray(float[] data, int offset, int size, boolean blocking) {
            int n = take(size * 4, blocking) / 4;
            for (int i = 0; i < n; i++) {
                data[offset + i] = (random.nextFloat() - 0.5f) / 2048f;
            }
            return n;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
            byte[] b = new byte[size];
            int n = readInByteArray(b, 0, size, blocking);
            buffer.put(b, 0, n);
            return n;
        }
    }

    // ---------------------------------------------------------------- reading media files

    /** What the player knows of a data source: its length, or an error at once for a file it cannot read. */
    static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource ds) {
        Head head = head(ds);
        if (head == null) {
            return null;   // no such file: setDataSource fails
        }
        int ms = head.durationMs();
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(Math.max(ms, 0), 0);
        if (ms < 0) {
            // the error comes as playback starts (the player fires no event at offset 0)
            info.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        }
        return info;
    }

    /** The retriever reads the length (METADATA_KEY_DURATION, ms) of the file it is given. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        @Override
        public void setDataSource(DataSource ds) {
            Head head = head(ds);
            int ms = head == null ? -1 : head.durationMs();
            if (ms >= 0) {
                addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            }
            super.setDataSource(ds);
        }
    }

    /** The first MiB of a media file and the file's length. */
    private static final class Head {
        final byte[] bytes;
        final long length;

        Head(byte[] bytes, long length) {
            this.bytes = bytes;
            this.length = length;
        }

        /** The length in ms of a WAV or ISO media (MP4/3GP) file, or -1 when it is neither. */
        int durationMs() {
            try {
                if (bytes.length >= 12 && tag(bytes, 0).equals("RIFF") && tag(bytes, 8).equals("WAVE")) {
                    return wavMs(bytes, length);
                }
                if (bytes.length >= 8 && tag(bytes, 4).equals("ftyp")) {
                    return isoMs(bytes);
                }
            } catch (EOFException | IndexOutOfBoundsException e) {
                return -1;
            }
            return -1;
        }
    }

    private static final int HEAD = 1 << 20;

    /** The head of the file or content the data source names, or null when it cannot be read. */
    private static Head head(DataSource ds) {
        String s;
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            s = (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        if (s == null) {
            return null;
        }
        try (InputStream in = s.startsWith("/") ? new FileInputStream(s)
                : RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(s))) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            long total = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                if (total < HEAD) {
                    out.write(buf, 0, (int) Math.min(n, HEAD - total));
                }
                total += n;
            }
            return new Head(out.toByteArray(), total);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String tag(byte[] b, int at) {
        return new String(b, at, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private static long le(byte[] b, int at, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = v << 8 | (b[at + i] & 0xFF);
        }
        return v;
    }

    private static long be(byte[] b, int at, int n) {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v = v << 8 | (b[at + i] & 0xFF);
        }
        return v;
    }

    /** WAV: the data chunk's size over the fmt chunk's byte rate (a size past the end counts to the end). */
    private static int wavMs(byte[] h, long length) throws EOFException {
        long byteRate = -1;
        int at = 12;
        while (at + 8 <= h.length) {
            String id = tag(h, at);
            long size = le(h, at + 4, 4);
            if (id.equals("fmt ")) {
                byteRate = le(h, at + 16, 4);
            } else if (id.equals("data")) {
                if (byteRate <= 0) {
                    return -1;
                }
                long data = Math.min(size, length - (at + 8));
                return (int) (data * 1000 / byteRate);
            }
            at += 8 + (int) size + (int) (size & 1);
        }
        throw new EOFException();
    }

    /** ISO media: duration / timescale of the movie header (moov/mvhd). */
    private static int isoMs(byte[] h) throws EOFException {
        int at = 0;
        while (at + 8 <= h.length) {
            long size = be(h, at, 4);
            String type = tag(h, at + 4);
            int header = 8;
            if (size == 1) {
                size = be(h, at + 8, 8);
                header = 16;
            }
            if (type.equals("moov")) {
                return mvhdMs(h, at + header, (int) Math.min(h.length, at + size));
            }
            if (size < header) {
                return -1;
            }
            at += (int) size;
        }
        throw new EOFException();
    }

    private static int mvhdMs(byte[] h, int from, int to) throws EOFException {
        int at = from;
        while (at + 8 <= to) {
            long size = be(h, at, 4);
            if (tag(h, at + 4).equals("mvhd")) {
                int v = h[at + 8];
                long timescale = v == 1 ? be(h, at + 28, 4) : be(h, at + 20, 4);
                long duration = v == 1 ? be(h, at + 32, 8) : be(h, at + 24, 4);
                return timescale <= 0 ? -1 : (int) (duration * 1000 / timescale);
            }
            if (size < 8) {
                return -1;
            }
            at += (int) size;
        }
        throw new EOFException();
    }

    // ---------------------------------------------------------------- files a test hands to the app

    /** A WAV file of ms of silence as the microphone records it (16 kHz, mono, 16 bit). */
    public static byte[] wav(int ms) {
        int data = 16000 * 2 * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)).putInt(36 + data)
                .put("WAVEfmt ".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)).putInt(data);
        return b.array();
    }

    /** The head of an MP4 video of ms (file type and movie header; the player reads no more of it). */
    public static byte[] mp4(int ms) {
        ByteBuffer b = ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)).putInt(512)
                .put("isomiso2".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        b.putInt(8 + 108).put("moov".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        b.putInt(108).put("mvhd".getBytes(java.nio.charset.StandardCharsets.ISO_8859_1)).putInt(0)   // version 0
                .putInt(0).putInt(0).putInt(1000).putInt(ms)                                      // times, scale, length
                .putInt(0x00010000).putShort((short) 0x0100);                                     // rate, volume
        return b.array();
    }
}
