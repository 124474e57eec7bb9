/*
 * Supplies fixed speech-recognition settings through SpeechConfig.Parameters: language "zh_cn",
 * logging and VAD on, file deletion and reprocessing off, a recognition timeout of 3 and a result
 * period of 1.
 */
package com.evtanix.plat.kaihu.model;

import com.evtanix.plat.kaihu.speech.engine.SpeechConfig;

import java.util.HashMap;
import java.util.Map;

public class RecognizedSpeechParams implements SpeechConfig.Parameters {

    public static final int CUR_RESULT_PERIOD = 1;

    @Override
    public Map<String, Integer> getParameters() {
        HashMap<String, Integer> params = new HashMap<>();
        // A single value, 60, is shared by all three keys, and a new map is built on each call.
        Integer defaultParam = 60;

        params.put("vad_bos", defaultParam);
        params.put("vad_eos", defaultParam);
        params.put("key_speech_timeout", defaultParam);

        return params;
    }

    @Override
    public String getLanguage() {
        return "zh_cn";
    }

    @Override
    public boolean getOpenLogEnable() {
        return true;
    }

    @Override
    public boolean getVadEnable() {
        return true;
    }

    @Override
    public boolean getDeleteFileEnable() {
        return false;
    }

    @Override
    public boolean getOpenReprocess() {
        return false;
    }

    @Override
    public int getRecognizeTimeout() {
        return 3;
    }

    @Override
    public int getCurResultPeriod() {
        // The literal 1 is returned here; CUR_RESULT_PERIOD is not referenced, so changing the
        // constant does not change this result.
        return 1;
    }
}
