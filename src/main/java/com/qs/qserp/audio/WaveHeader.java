/*
 * getHeader turns the header fields into bytes in file order. Three private writers emit each
 * value least significant byte first, so no field is validated or derived here.
 */
package com.qs.qserp.audio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header of a PCM file. The caller fills the fields; getHeader writes them
 * little-endian after the fixed chunk ids "RIFF", "WAVE", "fmt " and "data".
 */
public class WaveHeader {
    /**
     * Written right after "RIFF"; in the RIFF format this is the size of everything after these 8
     * bytes, that is, the total file length minus 8.
     */
    public int fileLength;
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        // The capacity is the exact header size: 12 bytes for the RIFF part, 24 for the fmt chunk
        // and 8 for the data chunk header.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(44);
        writeId(bos, "RIFF");
        writeInt(bos, fileLength);
        writeId(bos, "WAVE");
        writeId(bos, "fmt ");
        writeInt(bos, FmtHdrLeth);
        writeShort(bos, FormatTag);
        writeShort(bos, Channels);
        writeInt(bos, SamplesPerSec);
        writeInt(bos, AvgBytesPerSec);
        writeShort(bos, BlockAlign);
        writeShort(bos, BitsPerSample);
        writeId(bos, "data");
        writeInt(bos, DataHdrLeth);
        bos.flush();
        byte[] r = bos.toByteArray();
        bos.close();
        return r;
    }

    private void writeShort(ByteArrayOutputStream bos, int s) throws IOException {
        byte[] mybyte = new byte[2];
        // Low byte first: for 16 the bytes are 0x10, 0x00. Bits above 16 are dropped.
        mybyte[1] = (byte) ((s >> 8) & 0xFF);
        mybyte[0] = (byte) (s & 0xFF);
        bos.write(mybyte);
    }

    private void writeInt(ByteArrayOutputStream bos, int n) throws IOException {
        byte[] buf = new byte[4];
        // For 44100 (0xAC44) the bytes are 0x44, 0xAC, 0x00, 0x00.
        buf[3] = (byte) ((n >> 24) & 0xFF);
        buf[2] = (byte) ((n >> 16) & 0xFF);
        buf[1] = (byte) ((n >> 8) & 0xFF);
        buf[0] = (byte) (n & 0xFF);
        bos.write(buf);
    }

    private void writeId(ByteArrayOutputStream bos, String id) {
        for (int i = 0; i < id.length(); i++) {
            // Writes only the low 8 bits of each char, so ids must be plain ASCII and 4 characters
            // long to keep the 44-byte layout.
            bos.write(id.charAt(i));
        }
    }
}
