/*
 * Hashes a string with MD5 and returns the digest as lowercase hex, two characters per byte. It
 * returns an empty string if the platform has no MD5 provider.
 */
package com.zenvivo.customSynthesize.library.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String message) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes differently
            // across charsets.
            byte[] digest = messageDigest.digest(message.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte aDigest : digest) {
                int valueOf = aDigest & 0xFF;
                // Bytes below 16 get a leading zero so each one gives two digits, e.g. 0x0A
                // becomes "0a" rather than "a".
                if (valueOf < 16) {
                    hexString.append(0);
                }
                hexString.append(Integer.toHexString(valueOf));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
