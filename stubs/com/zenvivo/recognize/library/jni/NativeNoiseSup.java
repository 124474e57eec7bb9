package com.zenvivo.recognize.library.jni;

/**
 * Stand-in for the vendor's native noise/silence detector (a JNI library that is not present).
 * Plain energy detector over 16 kHz 16-bit frames: getNoiseLen returns the silence before any
 * speech as a negative length in ms, and the silence after the last speech as a positive one.
 */
public class NativeNoiseSup {
    public static boolean canUse = true;

    private static final int THRESHOLD = 500;
    private boolean heardSpeech;
    private long silentSamples;

    public int init() {
        heardSpeech = false;
        silentSamples = 0;
        return 0;
    }

    public int getNoiseLen(short[] frame, int len) {
        long sum = 0;
        for (int i = 0; i < len; i++) {
            sum += Math.abs(frame[i]);
        }
        if (len > 0 && sum / len >= THRESHOLD) {
            heardSpeech = true;
            silentSamples = 0;
            return 0;
        }
        silentSamples += len;
        int ms = (int) (silentSamples * 1000 / 16000);
        return heardSpeech ? ms : -ms;
    }
}
