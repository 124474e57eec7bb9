/*
 * Initialization step called by the facade. It validates the app id and key, hands them to
 * PacketBuilder, then registers the shared network status receiver. It also exposes a Handler
 * bound to the main thread.
 */
package app.recognize;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.recognize.util.Logger2;
import app.recognize.protocol.PacketBuilder;
import com.zenvivo.recognize.library.kh.network.NetworkStatusReceiver;

public class RecognizeInit {

    public static Handler mainHandler = new MainHandler(Looper.getMainLooper());

    static void init(Context context, String appId, String appKey) {
        // An empty id or key is only logged before returning early, so neither PacketBuilder nor
        // the network receiver is set up.
        if (TextUtils.isEmpty(appId)) {
            Logger2.log("appId is null or empty");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Logger2.log("appKey is null or empty");
            return;
        }

        PacketBuilder.setup(context, appId, appKey);

        registerNetworkReceiver(context);
    }

    private static void registerNetworkReceiver(Context context) {
        NetworkStatusReceiver receiver = NetworkStatusReceiver.getInstance();
        receiver.register(context);
        // A listener is added each time init gets this far.
        receiver.addListener(new EmptyNetworkListener());
    }
}
