/*
 * Joins raw PCM chunk files into one WAV file: it sums their byte lengths, fills a WaveHeader for
 * 16-bit mono audio at 16000 Hz, writes the 44-byte header and then copies each file's bytes in
 * array order.
 */
package com.qs.qserp.audio;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioUtils {

    /**
     * Returns false only when building the header throws; open, read and write failures are logged
     * and rethrown, and an existing destination file is replaced.
     */
    public static boolean mergePCMFilesToWAVFile(File[] files, String destFilePath)
            throws IOException {
        int count = files.length;
        int mFileTotalLength = 0;
        for (int i = 0; i < count; i++) {
            mFileTotalLength += files[i].length();
        }

        WaveHeader header = new WaveHeader();
        // Header length minus the 8 bytes of the RIFF id and size: two 32000-byte chunks give
        // 64000 data bytes and a fileLength of 64036.
        header.fileLength = mFileTotalLength + 36;
        header.FmtHdrLeth = 16;
        header.BitsPerSample = 16;
        // As AudioRecorder records: 1 channel at 16000 Hz.
        header.Channels = 1;
        header.FormatTag = 0x0001;
        header.SamplesPerSec = 16000;
        // With 1 channel at 16 bits: BlockAlign is 2 bytes, and AvgBytesPerSec is 2 * 16000 =
        // 32000.
        header.BlockAlign = (short) (header.Channels * header.BitsPerSample / 8);
        header.AvgBytesPerSec = header.BlockAlign * header.SamplesPerSec;
        // The data size counts only the PCM bytes, not the header.
        header.DataHdrLeth = mFileTotalLength;

        byte[] h;
        try {
            h = header.getHeader();
        } catch (IOException e) {
            Log.e("PcmToWav", e.getMessage());
            return false;
        }

        // Output is written only when the header has the expected 44 bytes; any other size is
        // reported as an IOException.
        if (h.length != 44) {
            String err = "the wav header is wrong" + "\n" + h;
            throw new IOException(err);
        }
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            destFile.delete();
        }

        try {
            byte[] bytes = new byte[4096];
            int size;
            FileInputStream fis;
            BufferedInputStream bis;

            OutputStream mOutputStream = new BufferedOutputStream(new FileOutputStream(destFilePath));
            mOutputStream.write(h, 0, h.length);
            // Files are appended in the given order, so callers must sort them first; each input
            // is closed before the next is opened.
            for (int i = 0; i < count; i++) {
                fis = new FileInputStream(files[i]);
                bis = new BufferedInputStream(fis);
                size = bis.read(bytes);
                while (size != -1) {
                    mOutputStream.write(bytes, 0, size);
                    size = bis.read(bytes);
                }
                bis.close();
            }
            mOutputStream.close();
        } catch (FileNotFoundException e) {
            Log.e("PcmToWav", e.getMessage());
            throw e;
        } catch (IOException e) {
            Log.e("PcmToWav", e.getMessage());
            throw e;
        }

        // The completion time is only logged and does not affect the output.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        Date curDate = new Date(System.currentTimeMillis());
        Log.i("PcmToWav", "mergePCMFilesToWAVFile  success!" + formatter.format(curDate));
        return true;

    }
}
