package app.crypto;

import java.math.BigInteger;

/**
 * Byte helpers of the SM2/SM3 code: hex text, fixed 32-byte field values, little-endian ints
 * (BitOps reverses them into words) and the big-endian KDF counter.
 */
public class ByteUtils {

    public static byte[] hexToBytes(String hex) {
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The value as exactly 32 bytes: the sign byte dropped, short values padded with leading zeros.
     */
    public static byte[] bigIntegerToBytes(BigInteger value) {
        byte[] raw = value.toByteArray();
        byte[] out = new byte[32];
        int copy = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - copy, out, 32 - copy, copy);
        return out;
    }

    /**
     * The KDF counter as 4 big-endian bytes.
     */
    public static byte[] counterToBytes(int counter) {
        return new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16), (byte) (counter >>> 8), (byte) counter};
    }

    public static byte[] intToBytes(int num) {
        return new byte[]{(byte) num, (byte) (num >>> 8), (byte) (num >>> 16), (byte) (num >>> 24)};
    }

    public static int bytesToInt(byte[] bytes) {
        return (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8) | ((bytes[2] & 0xff) << 16) | ((bytes[3] & 0xff) << 24);
    }
}
