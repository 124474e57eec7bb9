/*
 * Formats lines like PatternFormatter, then scrambles each full line by XOR-ing every byte with
 * 0x2.
 */
package app.log.format;

import app.log.LogEvent;

public class MaskedFormatter extends PatternFormatter {

    /**
     * Convert a message to a masked message
     *
     * @param msg
     * @return
     */
    public static String mask(String msg) {
        if (msg != null) {
            byte[] data = msg.getBytes();
            data = maskBytes(data);
            return new String(data);
        }
        return msg;
    }

    /**
     * Changes the given array in place; XOR with 0x2 is its own inverse, so applying it twice
     * restores the bytes.
     */
    public static byte[] maskBytes(byte[] data) {
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                byte b = data[i];
                b = (byte) (b ^ 0x2);
                data[i] = b;
            }
        }
        return data;
    }

    @Override
    public String format(LogEvent event) {
        return mask(super.format(event));
    }
}
