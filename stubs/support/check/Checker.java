package support.check;

import android.content.Context;

/**
 * Stand-in for the card SDK's runtime check (whether the device can run its native engine): the
 * stand-in engine (dalravex.exocrengine.DALRAVEXEngine) is plain Java, so it runs on any device.
 */
public final class Checker {
    private static final Checker INSTANCE = new Checker();

    private Checker() {
    }

    public static Checker getInstance() {
        return INSTANCE;
    }

    public boolean checkRuntime(Context context) {
        return context != null;
    }
}
