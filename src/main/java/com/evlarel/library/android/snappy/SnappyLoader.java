/*
 * Loads the snappy-android native library and keeps one shared SnappyNative, created after that
 * load. All static methods lock on the class, so loading and creation happen once even under
 * concurrent calls.
 */
package com.evlarel.library.android.snappy;

import android.content.Context;

import nativelib.loader.support.LibraryLoader;

public class SnappyLoader {

    private static boolean nativeLoaded;

    private static synchronized void loadNative(Context context) {
        if (!nativeLoaded) {
            // Fall back to the library loader when the system load fails
            try {
                System.loadLibrary("snappy-android");
            } catch (Throwable e) {
                LibraryLoader.loadLibrary(context, "snappy-android");
            }
            // The flag is set only after one of the two loads returns, so an exception from the
            // fallback leaves it false and the next call retries.
            nativeLoaded = true;
        }
    }

    private static volatile SnappyNative instance;

    synchronized static SnappyNative getNative(Context context) {
        if (instance != null) return instance;
        loadNative(context);
        setNative(new SnappyNative());
        return instance;
    }

    static synchronized void setNative(SnappyNative nativeSnappy) {
        instance = nativeSnappy;
    }
}
