/*
 * Hashes bytes or text with MD5 and writes the 16-byte digest as 32 lowercase hex characters.
 * Every digest and hash overload ends in digestHex; the String overloads encode the text as UTF-8
 * first.
 */
package com.evtanix.plat.kaihu.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex characters (device ids, cache file names, AES IVs).
 */
public class HashUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String digestHex(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            char[] out = new char[md5.length * 2];
            for (int i = 0; i < md5.length; i++) {
                // Each byte gives two characters, high nibble first, and the mask removes the sign
                // bits of the shift. For example, byte 0xAB (-85) gives 'a' and then 'b'.
                out[i * 2] = HEX[(md5[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[md5[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is treated as unreachable and turned
            // into an unchecked error.
            throw new IllegalStateException(e);
        }
    }

    public static String digest(byte[] data) {
        return digestHex(data);
    }

    public static String digest(String text) {
        return hash(text);
    }

    public static String hash(byte[] data) {
        return digestHex(data);
    }

    /**
     * null stays null; the text is hashed as UTF-8.
     */
    public static String hash(String text) {
        if (text == null) {
            return null;
        }
        try {
            return digestHex(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return digestHex(text.getBytes());
        }
    }
}
