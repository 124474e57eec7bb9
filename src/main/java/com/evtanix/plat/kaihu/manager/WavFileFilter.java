/*
 * Accepts file names ending in .wav. The test is case-sensitive, so X.WAV is rejected.
 */
package com.evtanix.plat.kaihu.manager;

import java.io.File;
import java.io.FilenameFilter;

class WavFileFilter implements FilenameFilter {
    final SpeechInput owner;

    WavFileFilter(SpeechInput speechInput) {
        this.owner = speechInput;
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename.endsWith(".wav");
    }
}
