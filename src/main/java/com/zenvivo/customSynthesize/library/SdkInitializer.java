/*
 * Sets up the SDK once credentials are given. initSdk checks that appId and appKey are non-empty,
 * then initialises the environment, stores the credentials for request building, prepares the
 * audio directory, starts CommunicationService and registers a network listener. If either
 * credential is empty it logs an error and returns before any of these steps run. mainHandler runs
 * on the main looper and only acts on messages with what 0.
 */
package com.zenvivo.customSynthesize.library;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenvivo.customSynthesize.library.request.TokenBuilder;
import com.zenvivo.recognize.library.h.ErrorInfo;
import com.zenvivo.recognize.library.kh.network.NetworkListener;
import com.zenvivo.recognize.library.kh.network.NetworkStatusReceiver;
import com.zenvivo.customSynthesize.library.session.CommunicationService;
import com.zenvivo.customSynthesize.library.util.LogUtils;
import com.zenvivo.customSynthesize.library.util.SdkEnvironment;
import com.zenvivo.customSynthesize.library.util.SynthesizeDataManager;

public class SdkInitializer {

    public static Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A message with what 0 must carry an ErrorInfo in obj, or this cast throws
                    // ClassCastException.
                    LogUtils.verbose("TtsClient:" + ((ErrorInfo) msg.obj).getMessage());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registers the shared receiver instance with the context passed in, which is the caller's
     * context rather than the application context.
     */
    private static void registerNetworkListener(Context context) {
        NetworkStatusReceiver receiver = NetworkStatusReceiver.getInstance();
        receiver.register(context);
        receiver.addListener(new NetworkListener() {

            @Override
            public void onNetworkUnavailable() {

            }

            @Override
            public void onNetworkAvailable() {

            }
        });
    }

    static void initSdk(Context context, String appId, String appKey) {
        if (TextUtils.isEmpty(appId)) {
            LogUtils.error("appId is null or empty");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            LogUtils.error("appKey is null or empty");
            return;
        }
        // Only this step gets the application context; the audio directory, service start and
        // receiver registration use the context as given.
        SdkEnvironment.getInstance().init(context.getApplicationContext());
        // The credentials go into static fields that TokenBuilder reads later, so token requests
        // made before this call carry null values.
        TokenBuilder.setAppCredentials(appId, appKey);
        SynthesizeDataManager.getInstance().initAudioDir(context);
        context.startService(new Intent(context, CommunicationService.class));
        registerNetworkListener(context);
    }
}
