/*
 * Runs the start-up that AsrSdk.init calls. It checks the app credentials, sets up the app
 * environment and stores the credentials for token building. It then starts CommunicationService
 * and registers a network status receiver. A main-thread handler logs error messages posted to it.
 */
package com.zenvivo.recognize.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenvivo.recognize.library.g.TokenBuilder;
import com.zenvivo.recognize.library.h.ErrorInfo;
import com.zenvivo.recognize.library.util.AppEnv;
import com.zenvivo.recognize.library.util.Logger;
import com.zenvivo.recognize.library.kh.network.NetworkListener;
import com.zenvivo.recognize.library.kh.network.NetworkStatusReceiver;
import com.zenvivo.recognize.library.session.CommunicationService;

/**
 * SDK 初始化实现
 * {@link AsrSdk}
 */
public class SdkInitializer {

    /**
     * Runs on the main looper; a message with what 0 must carry an ErrorInfo in obj, or the cast
     * throws.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Logger.debug("AsrClient:" + ((ErrorInfo) (msg.obj)).getMessage());
                    break;
                default:
            }
        }
    };

    /**
     * 注册网络状态监听
     */
    private static void registerNetworkReceiver(Context context) {
        NetworkStatusReceiver receiver = NetworkStatusReceiver.getInstance();
        receiver.register(context);
        // Both callbacks are empty, so network changes trigger nothing from here.
        receiver.addListener(new NetworkListener() {
            @Override
            public void onNetworkAvailable() {
            }

            @Override
            public void onNetworkUnavailable() {
            }
        });
    }

    /**
     * SDK 初始化
     *
     * @param context 上下文 {@link Context}
     * @param appId   应用 id
     * @param appKey  应用 key
     */
    static final void initSdk(Context context, String appId, String appKey) {
        // An empty appId or appKey only logs and returns, so the caller gets no exception and
        // nothing is set up.
        if (TextUtils.isEmpty(appId)) {
            Logger.info("appId is null or empty");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger.info("appKey is null or empty");
            return;
        }
        // AppEnv is set first because TokenBuilder later reads its context to load or create the
        // macId.
        AppEnv.getInstance().init(context.getApplicationContext());
        // 保存 appId 与 appKey
        TokenBuilder.setCredentials(appId, appKey);
        Intent service = new Intent(context, CommunicationService.class);
        Logger.info("context.getApplicationInfo().targetSdkVersion -> " + context.getApplicationInfo().targetSdkVersion);
        // A failed service start is caught, so the network receiver below is still registered.
        try {
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.info("init 时无法在后台启动 Service");
        }
        registerNetworkReceiver(context);
    }
}
