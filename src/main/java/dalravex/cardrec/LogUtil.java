package dalravex.cardrec;

import android.util.Log;

/**
 * The card scanner's debug log.
 */
final class LogUtil {
    private LogUtil() {
    }

    static void log(String message) {
        Log.d("dalravex", message);
    }
}
