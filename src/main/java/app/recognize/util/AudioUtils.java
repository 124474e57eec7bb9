package app.recognize.util;

/**
 * Byte helpers of the speech protocol. Ints are written and read little-endian.
 */
public class AudioUtils {

    /**
     * Joins the arrays in order; null entries are skipped. With nothing to join the result is
     * empty.
     */
    public static byte[] concat(byte[]... arrays) {
        int len = 0;
        if (arrays != null) {
            for (byte[] a : arrays) {
                if (a != null) len += a.length;
            }
        }
        byte[] result = new byte[len];
        int off = 0;
        if (arrays != null) {
            for (byte[] a : arrays) {
                if (a == null) continue;
                System.arraycopy(a, 0, result, off, a.length);
                off += a.length;
            }
        }
        return result;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static int bytesToInt(byte[] bytes, int off) {
        return (bytes[off] & 0xff) | (bytes[off + 1] & 0xff) << 8
                | (bytes[off + 2] & 0xff) << 16 | (bytes[off + 3] & 0xff) << 24;
    }

    /**
     * 16-bit little-endian PCM samples; an odd last byte is dropped.
     */
    public static short[] toShortArray(byte[] data) {
        short[] samples = new short[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return samples;
    }
}
