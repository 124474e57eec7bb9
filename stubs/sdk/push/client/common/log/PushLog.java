package sdk.push.client.common.log;

import android.util.Log;

/**
 * Stand-in for the push core's log (the push core is not available): writes to logcat.
 */
public class PushLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
