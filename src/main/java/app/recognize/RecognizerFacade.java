package app.recognize;

import android.content.Context;

import app.recognize.util.Logger2;

/**
 * 识别门面
 */
public class RecognizerFacade {

    /**
     * 初始化
     *
     * @param context 上下文，用于注册网络监听
     * @param appId   应用ID
     * @param appKey  应用Key
     */
    public static void init(Context context, String appId, String appKey) {
        // Fails fast on a null context, because the context is used to register the network
        // receiver.
        if (context == null) {
            throw new IllegalArgumentException("Context 参数不可以为空");
        }
        RecognizeInit.init(context, appId, appKey);
    }

    /**
     * 设置是否打印 log
     *
     * @param enabled true 为打印 log
     */
    public static void setLogEnabled(boolean enabled) {
        Logger2.setLogEnabled(enabled);
    }

    /**
     * The length and bytes of this string are written into the token request packet.
     */
    public static String getVersion() {
        return "2.5.0";
    }
}
