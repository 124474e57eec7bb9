/*
 * Produces DetailLogFormatter's full log line with each byte XORed against LOG_KEY. Since XOR
 * undoes itself, applying xorBytes twice to the same bytes restores them.
 */
package com.evtanix.plat.kaihu.sdk.logging.format;

import com.evtanix.plat.kaihu.sdk.log.LogEvent;

/**
 * Xor的日志格式化
 */
public class XorLogFormatter extends DetailLogFormatter {
    public XorLogFormatter() {
        super();
    }

    public static String xorString(String source) {
        if (source != null) {
            return new String(xorBytes(source.getBytes()));
        }
        return source;
    }

    /**
     * Changes the given array in place and returns it; null passes through unchanged.
     */
    public static byte[] xorBytes(byte[] bytes) {
        if (bytes != null) {
            for (int i = 0; i < bytes.length; ++i) {
                bytes[i] = (byte) (LOG_KEY ^ (int) bytes[i]);
            }
        }
        return bytes;
    }

    private static final int LOG_KEY = 2;

    @Override
    public String formatFull(LogEvent event) {
        return xorString(super.formatFull(event));
    }
}
