/*
 * Stand-in for the Weibo SDK's status (post) API (vendor share service, not served): no Weibo
 * server is here, so update answers with an error on the main looper.
 */
package sdk.weibo.open.legacy.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StatusApi {

    /** Answer of a call: the server's JSON text, or the error. */
    public interface Listener {
        void onComplete(String response);

        void onError(Exception e);
    }

    public StatusApi(String appKey, Context context, String token) {
    }

    /** Posts the text (with a picture and a place when given). */
    public void update(String content, String picPath, String lat, String lon, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new Exception("Weibo is not available")));
    }
}
