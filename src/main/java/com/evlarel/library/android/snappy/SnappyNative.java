package com.evlarel.library.android.snappy;

import org.iq80.snappy.Snappy;

/**
 * The snappy codec behind SnappyLoader, served by the pure-Java org.iq80 snappy package.
 */
class SnappyNative {

    byte[] compress(byte[] input) {
        return Snappy.compress(input);
    }
}
