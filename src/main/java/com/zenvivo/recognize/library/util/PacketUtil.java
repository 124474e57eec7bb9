package com.zenvivo.recognize.library.util;

/**
 * Byte helpers for the recognition packets (little-endian, like the server's frames).
 */
public class PacketUtil {

    /** 16-bit little-endian PCM to samples; an odd last byte is dropped. */
    public static short[] bytesToShorts(byte[] data) {
        short[] out = new short[data.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return out;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** Joins the parts in order; null parts are skipped. */
    public static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] p : parts) {
            if (p != null) {
                length += p.length;
            }
        }
        byte[] out = new byte[length];
        int at = 0;
        for (byte[] p : parts) {
            if (p != null) {
                System.arraycopy(p, 0, out, at, p.length);
                at += p.length;
            }
        }
        return out;
    }
}
