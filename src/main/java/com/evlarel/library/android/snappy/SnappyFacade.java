package com.evlarel.library.android.snappy;

import android.content.Context;

import java.nio.charset.Charset;

/**
 * Facade over SnappyLoader that the upload code calls: init(context) loads the codec once,
 * compress(text) compresses the UTF-8 bytes of a string.
 */
public class SnappyFacade {

    private static volatile SnappyNative codec;

    public static void init(Context context) {
        codec = SnappyLoader.getNative(context);
    }

    public static byte[] compress(String text) {
        return codec.compress(text.getBytes(Charset.forName("UTF-8")));
    }
}
