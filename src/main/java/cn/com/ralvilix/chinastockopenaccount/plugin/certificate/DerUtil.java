/*
 * Low-level DER helpers: tag-length-value framing with short and long length forms, minimal
 * big-endian integers and base-128 object identifier content, joined by byte-array concatenation.
 */
package cn.com.ralvilix.chinastockopenaccount.plugin.certificate;

public class DerUtil {
    public static final byte[] trueValue = new byte[]{1, 1, -1};
    public static final byte[] nullValue = new byte[]{5, 0};

    /**
     * Counts the 7-bit groups a value needs beyond the first: 300 reaches 128 but not 16384, so it
     * returns 1 and takes two bytes.
     */
    private static int base128Length(long gate) {
        int index = 0;
        while (gate >= 1L << (7 * (index + 1))) {
            index++;
        }

        return index;
    }

    /**
     * Fills out from the most significant group and adds the continuation bit 128 to every group
     * except the last; for 300 at index 1 it writes 130 (2 plus 128) and then 44, since
     * 2*128+44=300.
     */
    private static void writeBase128(int index, long range, byte[] out) {
        if (index == 0) {
            out[out.length - 1] = (byte) range;
        } else {
            out[out.length - 1 - index] = (byte) ((range / Math.pow(128, index)) + 128);
        }

        int nextIndex = index - 1;
        if (nextIndex >= 0) {
            writeBase128(nextIndex, (int) (range % Math.pow(128, index)), out);
        }
    }

    /**
     * Returns the fewest big-endian bytes for a non-negative int, e.g. 300 gives 01 2C.
     */
    public static byte[] intToBytes(int data) {
        int byteCount;
        if (data <= 0xff) { //2^8
            byteCount = 1;
        } else if (data <= 0xffff) { //2^16
            byteCount = 2;
        } else if (data <= 0xffffff) { //2^24
            byteCount = 3;
        } else { //2^32
            byteCount = 4;
        }

        byte[] result = new byte[byteCount];
        for (int index = 0; index < byteCount; index++) {
            result[index] = (byte) (data >> ((byteCount - 1 - index) * 8));
        }

        return result;
    }

    public static byte[] encodeTlv(int tag, byte[] value) {
        int length = value.length;
        byte[] lenTlv;

        // Lengths of 128 and up use the long form, 0x80 plus the byte count followed by the length
        // bytes, so a 300-byte value gets 82 01 2C after the tag.
        if (length >= 0x80) {
            byte[] lenTlv2 = intToBytes(length);
            lenTlv = new byte[lenTlv2.length + 1];
            lenTlv[0] = (byte) (lenTlv2.length + 0x80);
            System.arraycopy(lenTlv2, 0, lenTlv, 1, lenTlv2.length);
        } else {
            lenTlv = new byte[]{(byte) length};
        }

        byte[] tlv = new byte[1 + lenTlv.length + value.length];
        tlv[0] = (byte) tag;
        System.arraycopy(lenTlv, 0, tlv, 1, lenTlv.length);
        System.arraycopy(value, 0, tlv, 1 + lenTlv.length, value.length);

        return tlv;
    }

    /**
     * Returns content octets without the tag. The first two arcs share one byte as first*40+second
     * and each later arc is base-128; fewer than two arcs throws.
     */
    public static byte[] encodeOid(String oid) {
        String[] splits = oid.split("\\.");
        int first = Integer.parseInt(splits[0]);
        int second = Integer.parseInt(splits[1]);
        byte[] data = new byte[]{
                (byte) (first * 40 + second)
        };
        for (int index = 2; index < splits.length; index++) {
            long num = Long.parseLong(splits[index]);
            int lten = base128Length(num);
            byte[] tmpData = new byte[lten + 1];
            writeBase128(lten, num, tmpData);
            data = concat(data, tmpData);
        }

        return data;
    }

    public static byte[] concat(byte[] bytes1, byte[] bytes2) {
        if (bytes1 == null) {
            bytes1 = new byte[0];
        }
        byte[] result = new byte[bytes1.length + bytes2.length];
        System.arraycopy(bytes1, 0, result, 0, bytes1.length);
        System.arraycopy(bytes2, 0, result, bytes1.length, bytes2.length);
        return result;
    }
}
