/*
 * Process-wide singleton holding speech recognition settings that other classes read; for example,
 * PacketBuilder reads the punctuation and result flags when building the token packet. Several
 * setters validate their input and keep the previous value when it is rejected. Endpoint and
 * timeout parameters live in a string-keyed map seeded by the constructor, and getParam returns 0
 * for a missing key. The file path is worked out lazily from the first Context passed in and then
 * cached.
 */
package app.recognize;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 语音识别配置
 */
public class RecognizeConfig {

    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static RecognizeConfig instance;

    private boolean vadEnabled = true;
    private int recognizeMode = 1;
    private int maxSpeechDuration = 13;
    private String language = "zh_cn";

    private String filePath;

    /**
     * Only key_speech_timeout is range-checked; any other non-empty key, including an unknown one,
     * is stored as given.
     */
    private Map<String, Integer> params;

    private boolean punctuationEnabled = false;
    private boolean wordTimeEnabled = false;
    private boolean resultEnabled = false;

    /**
     * Synchronized so that two threads cannot both see null and create separate instances.
     */
    public static synchronized RecognizeConfig getInstance() {
        if (instance == null) {
            instance = new RecognizeConfig();
        }
        return instance;
    }

    private RecognizeConfig() {
        params = new HashMap<>();
        params.put("vad_bos", 3);
        params.put("vad_eos", 3);
        params.put("key_speech_timeout", 30);
    }

    /**
     * 获取识别模式
     *
     * @return 识别模式
     */
    public int getRecognizeMode() {
        return recognizeMode;
    }

    /**
     * 设置是否启用静音检测
     *
     * @param enabled true 开启静音检测； false 关闭静音检测；默认 true
     */
    public void setVadEnabled(boolean enabled) {
        this.vadEnabled = enabled;
    }

    /**
     * 获取最长录音时长
     *
     * @return 最长录音时长
     */
    public int getMaxSpeechDuration() {
        return maxSpeechDuration;
    }

    public boolean getWordTimeEnabled() {
        return wordTimeEnabled;
    }

    public boolean getResultEnabled() {
        return resultEnabled;
    }

    public boolean getPunctuationEnabled() {
        return punctuationEnabled;
    }

    public boolean getVadEnabled() {
        return vadEnabled;
    }

    /**
     * 设置最大录音时长
     *
     * @param duration 时长；不大于 0 时忽略
     */
    public void setMaxSpeechDuration(int duration) {
        // A duration of 0 or -5 is ignored, so the current value stays, which is 13 by default.
        if (duration > 0) {
            this.maxSpeechDuration = duration;
        }
    }

    /**
     * 获取当前配置语言
     *
     * @return "en_us" 为 1，其他为 0
     */
    public int getLanguageCode() {
        // Every value other than "en_us" maps to 0; because setLanguage accepts only two values,
        // "zh_cn" is the only other case.
        return "en_us".equals(language) ? 1 : 0;
    }

    /**
     * 设置语言
     *
     * @param language 目前支持 "zh_cn" 和 "en_us"
     */
    public void setLanguage(String language) {
        // A null or unsupported value is ignored; calling equals on the literal keeps a null
        // argument from throwing.
        if ("zh_cn".equals(language)
                || "en_us".equals(language)) {
            this.language = language;
        }
    }

    /**
     * 设置前后端点及超时时长参数
     *
     * @param key   参数 key, "vad_bos"、"vad_eos"、"key_speech_timeout"
     * @param value 参数 value；key_speech_timeout 取值 (0,60]
     */
    public void setParam(String key, int value) {
        if (!TextUtils.isEmpty(key) && params != null) {
            if (key.equals("key_speech_timeout")) {
                // For example, 60 is stored, while 0 or 61 returns early and leaves the previous
                // value, which is 30 by default.
                if (value <= 0 || value > 60) {
                    return;
                }
            }
            params.put(key, value);
        }
    }

    /**
     * 设置是否开启返回静音点数据
     *
     * @param enabled true 开启返回静音检测点的数据; false 不开启；默认 false
     */
    public void setResultEnabled(boolean enabled) {
        this.resultEnabled = enabled;
    }

    /**
     * 获取前后端点及超时时长参数
     *
     * @param key 参数 key, "vad_bos"、"vad_eos"、"key_speech_timeout"
     * @return 数值; 未设置过默认值为 0
     */
    public int getParam(String key) {
        if (!TextUtils.isEmpty(key) && params != null) {
            Integer value = params.get(key);
            // The null check matters because unboxing a missing entry would throw instead of
            // returning 0.
            return value != null ? value : 0;
        }
        return 0;
    }

    /**
     * 设置识别模式
     *
     * @param mode 识别模式
     */
    public void setRecognizeMode(int mode) {
        this.recognizeMode = mode;
    }

    /**
     * 设置是否开启返回词时长
     *
     * @param enabled true 开启返回词时长；false 不开启；默认 false
     */
    public void setWordTimeEnabled(boolean enabled) {
        this.wordTimeEnabled = enabled;
    }

    public String getFilePath(Context context) {
        // Cached on the first call, so later calls ignore their context argument and return the
        // path built from the first one.
        if (filePath == null) {
            filePath = new File(context.getFilesDir() + File.separator).getPath();
        }
        return filePath;
    }

}
