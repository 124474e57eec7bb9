package com.pingan.core.happy.utils;

import java.security.MessageDigest;

/** MD5 of data as lower-case hex, or null if it cannot be computed. */
public class MD5 {
    public static String GetMD5Code(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
