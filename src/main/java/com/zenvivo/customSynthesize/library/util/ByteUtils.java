/*
 * Little-endian int packing and joining of byte arrays; readInt and intToBytes use the same byte
 * order, so one reverses the other.
 */
package com.zenvivo.customSynthesize.library.util;

public class ByteUtils {

    /**
     * Reads four bytes from start, lowest first: 0x01, 0x02, 0x00, 0x00 give 513; start + 3 must
     * be inside the array.
     */
    public static int readInt(byte[] bytes, int start) {
        return bytes[start] & 0xff |
                (bytes[start + 1] & 0xff) << 8 |
                (bytes[start + 2] & 0xff) << 16 |
                (bytes[start + 3] & 0xff) << 24;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        if (a == null && b == null) return null;
        if (a == null) return b;
        if (b == null) return a;
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /**
     * Joins arrays left to right and skips null entries; it returns null when given null or when
     * every entry is null, and for a single non-null entry it returns that same array rather than
     * a copy.
     */
    public static byte[] concatAll(byte[]... bytes) {
        if (bytes == null) {
            return null;
        }
        byte[] result = null;
        for (byte[] b : bytes) {
            result = concat(result, b);
        }
        return result;
    }

    /**
     * Writes the lowest byte first, so 513 becomes 0x01, 0x02, 0x00, 0x00.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) ((value >> 24) & 0xff);
        bytes[2] = (byte) ((value >> 16) & 0xff);
        bytes[1] = (byte) ((value >> 8) & 0xff);
        bytes[0] = (byte) (value & 0xff);
        return bytes;
    }
}
