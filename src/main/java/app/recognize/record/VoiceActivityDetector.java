/*
 * Classifies recorded blocks as speech or silence with the native noise detector, in 800-sample
 * frames. start reads the silence limits from config in milliseconds and initializes the native
 * side. process returns a code for each block. On the first silence timeout it stops itself and
 * calls the listener's onSilence, so that event fires at most once per start. While not running,
 * process returns 24 without analysing anything.
 */
package app.recognize.record;

import app.recognize.RecognizeConfig;
import app.recognize.util.AudioUtils;
import app.recognize.util.Logger2;

import com.zenvivo.recognize.library.jni.NativeNoiseSup;

/**
 * 静音检测
 */
public class VoiceActivityDetector {
    static final int VAD_SPEECH = 20;
    private static final int VAD_BOS_TIME = 21;
    private static final int VAD_EOS_TIME = 22;
    /**
     * Shared by every process call and set up again by each start.
     */
    private NativeNoiseSup noiseDetector = new NativeNoiseSup();
    private boolean enabled;
    /**
     * Written by the control thread and read by the record thread in process, hence volatile.
     */
    private volatile boolean running;
    private VadEventListener listener;
    private RecognizeConfig config = RecognizeConfig.getInstance();
    private long vadBosMs;
    private long vadEosMs;
    private Thread thread;

    /**
     * 设置启用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void stop() {
        running = false;
        thread = null;
    }

    public void start() {
        this.running = true;

        //静音检测超时时间初始化
        vadBosMs = config.getParam("vad_bos") * 1000;
        //静音检测静音部分尾端
        vadEosMs = config.getParam("vad_eos") * 1000;
        //静音检测初始化
        noiseDetector.init();
    }

    private int detectSilence(byte[] audioData) {
        Logger2.verbose("静音检测，audioData：" + audioData.length);
        //分段检测
        short[] sAudioDataNx1 = AudioUtils.toShortArray(audioData);
        // At 16 kHz, 800 samples are 50 ms. A 6400-sample block from the recorder gives 8 frames,
        // and samples left over that do not fill a frame are skipped.
        final int sSilenceFrameSize = 800; //50ms
        short[] sInMatrix2x1 = new short[sSilenceFrameSize];
        Logger2.verbose("静音检测：" + sAudioDataNx1.length / sSilenceFrameSize);
        for (int i = 0; i < sAudioDataNx1.length / sSilenceFrameSize; ++i) {
            System.arraycopy(sAudioDataNx1, i * sSilenceFrameSize, sInMatrix2x1, 0, sInMatrix2x1.length);
            int sNoiseLen = noiseDetector.getNoiseLen(sInMatrix2x1, sInMatrix2x1.length);
            Logger2.verbose("静音检测，NoiseLen：" + sNoiseLen);
            // The first frame that crosses either limit decides the block. With vad_eos 1, a noise
            // length of 1000 or more returns 22; with vad_bos 3, a length of -3000 or less returns
            // 21.
            if (sNoiseLen >= vadEosMs) {
                return VAD_EOS_TIME;
            }
            if (sNoiseLen <= -vadBosMs) {
                return VAD_BOS_TIME;
            }
        }
        return VAD_SPEECH;
    }

    public void setListener(VadEventListener listener) {
        this.listener = listener;
    }

    public int process(byte[] data) {
        //未启动检测
        if (!this.running) return 24;
        int ret = detectSilence(data);
        switch (ret) {
            case VAD_SPEECH:
                if (listener != null) {
                    listener.onSpeech();
                }
                break;
            case VAD_BOS_TIME:
            case VAD_EOS_TIME:
                Logger2.debug("静音检测超时：" + ret);
                // Stopping before the listener call makes later blocks return 24, so onSilence is
                // not repeated while recording winds down.
                stop();
                if (listener != null) {
                    listener.onSilence(ret);
                }
                break;
            default:
                break;
        }
        return ret;
    }

    interface VadEventListener {
        void onSpeech();

        void onSilence(int subCode);
    }
}
