/*
 * Splits audio into 800-sample frames, passes each to a native routine and compares the returned
 * length against thresholds loaded in start, giving 20 (continue), 21 or 22. processAudio is the
 * entry point. It returns 20 at once when the native code is unusable and 24 while inactive. On 21
 * or 22 it deactivates itself before notifying the listener, so later calls return 24 until start
 * runs again.
 */
package com.zenvivo.recognize.library.recognizer;

import com.zenvivo.recognize.library.AsrConfig;
import com.zenvivo.recognize.library.jni.NativeNoiseSup;
import com.zenvivo.recognize.library.util.Logger;
import com.zenvivo.recognize.library.util.PacketUtil;

public class NoiseDetector {
    private NativeNoiseSup noiseDetector;
    private AsrConfig config;
    private volatile boolean active;
    /**
     * Set only in start, as the config value times 1000; a native result at or below -bosTimeout
     * gives 21, and one at or above eosTimeout gives 22, which is checked first.
     */
    private long bosTimeout;
    private long eosTimeout;
    private NoiseListener listener;

    public NoiseDetector() {
        this.noiseDetector = new NativeNoiseSup();
        this.config = AsrConfig.getInstance();
    }

    /**
     * 检测是否开始或结束录音
     *
     * @return 20-继续采集 21-bos静音检测超时 22-eos静音检测超时
     */
    private int detectNoise(byte[] audioData) {
        Logger.trace("静音检测，audioData：" + audioData.length);
        short[] audioShort = PacketUtil.bytesToShorts(audioData);
        // Only whole 800-sample frames are checked: 2000 samples give two frames and the last 400
        // are skipped, and fewer than 800 samples return 20 without any native call.
        short[] inputBuf = new short[800];
        int NoiseLen;
        Logger.trace("静音检测：" + audioShort.length / 800);
        for (int i = 0; i < audioShort.length / 800; i++) {
            System.arraycopy(audioShort, i * 800, inputBuf, 0, 800);
            NoiseLen = noiseDetector.getNoiseLen(inputBuf, 800);
            Logger.trace("静音检测，NoiseLen：" + NoiseLen);
            if (NoiseLen >= eosTimeout) {
                return 22;
            } else if (NoiseLen <= -bosTimeout) {
                return 21;
            }
        }
        return 20;
    }

    public int processAudio(byte[] data) {
        if (!com.zenvivo.recognize.library.jni.NativeNoiseSup.canUse) {
            return 20;
        }
        if (!active) {
            return 24;
        }
        int result = detectNoise(data);
        switch (result) {
            case 20: // 20正常
                if (listener != null) {
                    listener.onSpeechDetected();
                }
                break;
            case 21:
            case 22:
                Logger.debug("静音检测超时：" + result);
                stop();
                if (listener != null) {
                    listener.onDetectEnd(result);
                }
                break;
        }
        return result;
    }

    public void start() {
        active = true;
        // A vad_bos of 3 gives 3000; the product is computed as an int before it is widened to
        // long.
        bosTimeout = config.getIntParam("vad_bos") * 1000;
        eosTimeout = config.getIntParam("vad_eos") * 1000;
        int init = noiseDetector.init();
        // On init failure, the detector is deactivated and code 25 is reported.
        if (init != 0) {
            Logger.debug("init = " + init);
            active = false;
            if (listener != null) {
                listener.onDetectEnd(25);
            }
        }
    }

    public void setListener(NoiseListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {

    }

    public void stop() {
        this.active = false;
    }

    interface NoiseListener {
        void onSpeechDetected();

        void onDetectEnd(int errorCode);
    }
}
