/*
 * Stand-in for the Weibo SDK's user API (vendor sign-in service, not served): no Weibo server is
 * here, so fetchUser answers with an error on the main looper.
 */
package lib.weibo.client.user.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class WeiboUserApi {

    /** Answer of a call: the server's JSON text, or the error. */
    public interface Listener {
        void onComplete(String response);

        void onError(Exception e);
    }

    public WeiboUserApi(String appKey, Context context, String token) {
    }

    public void fetchUser(long uid, final Listener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new Exception("Weibo is not available")));
    }
}
