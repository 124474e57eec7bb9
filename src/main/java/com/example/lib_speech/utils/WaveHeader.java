/*
 * Builds the header bytes from public fields: the four tags are fixed, the numeric fields are set
 * by the caller before getHeader, which writes them in declaration order.
 */
package com.example.lib_speech.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The 44-byte RIFF/WAVE header of a PCM file: the caller fills the fields, getHeader writes them
 * little-endian in file order.
 */
public class WaveHeader {
    public final char[] fileID = {'R', 'I', 'F', 'F'};
    public int fileLength;
    public final char[] wavTag = {'W', 'A', 'V', 'E'};
    public final char[] FmtHdrID = {'f', 'm', 't', ' '};
    public int FmtHdrLeth;
    public short FormatTag;
    public short Channels;
    public int SamplesPerSec;
    public int AvgBytesPerSec;
    public short BlockAlign;
    public short BitsPerSample;
    public final char[] DataHdrID = {'d', 'a', 't', 'a'};
    public int DataHdrLeth;

    public byte[] getHeader() throws IOException {
        // Thirteen fields of 4, 4, 4, 4, 4, 2, 2, 4, 4, 2, 2, 4 and 4 bytes give exactly the
        // 44-byte capacity.
        ByteArrayOutputStream out = new ByteArrayOutputStream(44);
        writeChars(out, fileID);
        writeInt(out, fileLength);
        writeChars(out, wavTag);
        writeChars(out, FmtHdrID);
        writeInt(out, FmtHdrLeth);
        writeShort(out, FormatTag);
        writeShort(out, Channels);
        writeInt(out, SamplesPerSec);
        writeInt(out, AvgBytesPerSec);
        writeShort(out, BlockAlign);
        writeShort(out, BitsPerSample);
        writeChars(out, DataHdrID);
        writeInt(out, DataHdrLeth);
        out.flush();
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int s) {
        out.write(s & 0xff);
        out.write((s >> 8) & 0xff);
    }

    /**
     * Low half first, then high half, so 16000 (0x3E80) becomes bytes 0x80, 0x3E, 0x00, 0x00.
     */
    private static void writeInt(ByteArrayOutputStream out, int n) {
        writeShort(out, n);
        writeShort(out, n >> 16);
    }

    private static void writeChars(ByteArrayOutputStream out, char[] id) {
        for (char c : id) {
            // Only the low byte of each char is written, which holds the ASCII tag letters.
            out.write(c);
        }
    }
}
