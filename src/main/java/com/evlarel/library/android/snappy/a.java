package com.evlarel.library.android.snappy;

import android.content.Context;

import java.nio.charset.Charset;

/**
 * Facade over SnappyLoader that the upload code calls: d(context) loads the codec once,
 * a(text) compresses the UTF-8 bytes of a string.
 */
public class a {

    private static volatile SnappyNative codec;

    public static void d(Context context) {
        codec = SnappyLoader.getNative(context);
    }

    public static byte[] a(String text) {
        return codec.compress(text.getBytes(Charset.forName("UTF-8")));
    }
}
