package app.recognize;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the speech library on the looper it is given.
 */
class MainHandler extends Handler {
    MainHandler(Looper looper) {
        super(looper);
    }
}
