package com.zenvivo.recognize.library;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 配置信息
 */
public class AsrConfig {

    /**
     * 识别的语言
     */
    private String language = "zh_cn";
    /**
     * 服务器的域名
     */
    private String host = "asr-gateway.example";
    /**
     * 服务器的端口号
     */
    private int port = 6001;
    /**
     * 识别时的超时时间
     */
    private int timeout = 1000;
    /**
     * 音频流格式
     */
    private int audioFormat = 13;
    /**
     * 识别时的参数
     * 默认为 vad_bos 3, vad_eos 3, key_speech_timeout 60
     */
    private Map<String, Integer> params;

    /**
     * Lazily created, process-wide instance; every getter and setter works on this one object.
     */
    private static AsrConfig instance;
    /**
     * 结果是否处理标志,默认为 true 即处理
     */
    private boolean resultEnabled = true;
    /**
     * 是否进行语义处理，默认为 false不处理
     * <p>  T:进行语义处理
     * <p>  F:不进行语义处理
     */
    private boolean semantic = false;
    /**
     * 是否开启 reprocess, 默认为 false
     * T:开启
     * F:不开启
     */
    private boolean reprocess = false;
    /**
     * 是否开启 sex 处理, 默认为 false 即不开启
     * T:开启
     * F:不开启
     */
    private boolean sex = false;
    /**
     * vad 检测开关  是否开始静音检测
     */
    private boolean vadEnabled = true;
    /**
     * 情绪乘法因子
     */
    private int emoMul;
    /**
     * 用户号
     */
    private String userNumber = "";
    /**
     * asr 服务类型，默认为 0
     */
    private int asrType = 0;
    /**
     * 降噪参数, 默认为 0
     */
    private int denoise = 0;
    /**
     * 情感类型参数
     */
    private int emotionType = 18;
    /**
     * 新的引擎类型
     * 默认为2103
     */
    private String newEngineType = "2103";

    /**
     * Seeds the three default params so lookups of these keys return values before any setParam
     * call.
     */
    private AsrConfig() {
        // 默认值
        params = new HashMap<>();
        params.put("vad_bos", 3);
        params.put("vad_eos", 3);
        params.put("key_speech_timeout", 60);
    }

    /**
     * 单例模式下的 获取实例的方法
     */
    public synchronized static AsrConfig getInstance() {
        // The synchronized method makes concurrent first calls create only one instance.
        if (instance == null) {
            instance = new AsrConfig();
        }
        return instance;
    }

    /**
     * 获取 超时时间
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * 获取 新的引擎类型
     */
    public String getNewEngineType() {
        return newEngineType;
    }

    /**
     * 获取 请求的地址
     *
     * @return host
     */
    public String getHost() {
        return host;
    }

    /**
     * 设置 服务器的域名与端口号
     */
    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 获取 int 类型的参数
     *
     * @param key key
     * @return int类型的数据
     */
    public int getIntParam(String key) {
        // A null or empty key, or a missing map, yields 0.
        if (!TextUtils.isEmpty(key) && params != null && params.containsKey(key)) {
            return params.get(key);
        }
        return 0;
    }

    /**
     * 获取 端口号 int
     */
    public int getPort() {
        return port;
    }

    /**
     * 获取 语音流格式
     */
    public int getAudioFormat() {
        return audioFormat;
    }

    /**
     * 获取 asr 服务类型 int
     *
     * @return asrType 值
     */
    public int getAsrType() {
        return asrType;
    }

    /**
     * 获取 用户号
     */
    public String getUserNumber() {
        return userNumber;
    }

    /**
     * 获取 静音检测功能的 开关
     */
    public boolean isVadEnabled() {
        return vadEnabled;
    }

    /**
     * 是否开启语义处理
     *
     * @return boolean 默认为 false
     */
    public boolean isSemantic() {
        return semantic;
    }

    /**
     * 是否开启 sex 处理
     *
     * @return boolean 默认为：false
     */
    public boolean isSex() {
        return sex;
    }

    /**
     * 是否处理结果
     *
     * @return boolean 默认为：true
     */
    public boolean isResultEnabled() {
        return resultEnabled;
    }

    public int getEmoMul() {
        return emoMul;
    }

    public boolean isReprocess() {
        return reprocess;
    }

    /**
     * 设置超时的时间, 小于 100 时使用 1000
     *
     * @param timeout 超时时间
     */
    public void setTimeout(int timeout) {
        // Values below 100, including 0 and negatives, fall back to 1000; e.g. 50 becomes 1000,
        // while 100 is kept.
        if (timeout < 100) {
            timeout = 1000;
        }
        this.timeout = timeout;
    }

    /**
     * 静音检测功能的开关
     *
     * @param vadEnabled 默认为：true
     */
    public void setVadEnabled(boolean vadEnabled) {
        this.vadEnabled = vadEnabled;
    }

    /**
     * set emoMul int
     * emoMul 情绪乘法因子
     */
    public void setEmoMul(int emoMul) {
        this.emoMul = emoMul;
    }

    /**
     * set reprocess boolean
     */
    public void setReprocess(boolean reprocess) {
        this.reprocess = reprocess;
    }

    /**
     * set sex boolean
     */
    public void setSex(boolean sex) {
        this.sex = sex;
    }

    /**
     * 参数配置
     *
     * @param key   key
     * @param value value
     */
    public void setParam(String key, int value) {
        // Null or empty keys are ignored silently.
        if (!TextUtils.isEmpty(key) && params != null) {
            // 超时时间只接受 1~60
            if (key.equals("key_speech_timeout") && (value <= 0 || value > 60)) {
                // An out-of-range key_speech_timeout, e.g. 0 or 61, is dropped and the previous
                // value stays; other keys accept any value.
                return;
            }
            // 更新 params 中的参数
            params.put(key, value);
        }
    }

    /**
     * 设置用户号
     */
    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    /**
     * 是否处理结果
     *
     * @param segEnabled 默认为：true
     */
    public void setResultEnabled(boolean segEnabled) {
        resultEnabled = segEnabled;
    }
}
