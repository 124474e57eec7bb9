package com.evtanix.plat.kaihu.speech.engine;

import java.util.Map;

/**
 * Recognition settings as the older voice input (manager.SpeechInput) hands them over.
 */
public interface SpeechConfig {

    interface Parameters {
        /** Timeouts by name (vad_bos, vad_eos, key_speech_timeout). */
        Map<String, Integer> getParameters();

        String getLanguage();

        boolean getOpenLogEnable();

        boolean getVadEnable();

        boolean getDeleteFileEnable();

        boolean getOpenReprocess();

        int getRecognizeTimeout();

        /** Seconds between partial results; 0: none. */
        int getCurResultPeriod();
    }
}
