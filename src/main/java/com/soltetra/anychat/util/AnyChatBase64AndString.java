/*
 * Converts text to and from Base64, with UTF-8 as the byte encoding on both sides.
 */
package com.soltetra.anychat.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64和字符串转化
 */
public class AnyChatBase64AndString {
    /**
     * 编码
     */
    public static String getBase64(String mDataString) {
        String mBackString = null;
        byte[] mBitmapBytes = null;
        try {
            mBitmapBytes = mDataString.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (mBitmapBytes != null) {
            // Base64.DEFAULT wraps output at 76 characters and ends it with a newline, so results
            // are multi-line for longer input.
            mBackString = Base64.encodeToString(mBitmapBytes,
                    Base64.DEFAULT);
        }
        // Returns null only if the UTF-8 conversion failed; a null argument throws at getBytes
        // instead.
        return mBackString;
    }

    /**
     * 解码
     */
    public static String getFromBase64(String mBackString) {
        // Null input yields null, but malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which is not caught here.
        if (null != mBackString) {
            byte[] base64Bytes = Base64.decode(mBackString, Base64.DEFAULT);
            String mDataStrings = null;
            try {
                mDataStrings = new String(base64Bytes, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mDataStrings;
        }else{
            return null;
        }
    }
}
