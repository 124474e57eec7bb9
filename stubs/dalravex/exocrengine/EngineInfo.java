package dalravex.exocrengine;

/**
 * Stand-in for the state of the card SDK's native engine (see DALRAVEXEngine): the stand-in has
 * no library to load, so it is always ready, has no error to tell and no trial end date.
 */
public final class EngineInfo {
    private EngineInfo() {
    }

    public static boolean isInitialized() {
        return true;
    }

    public static String getErrorMessage() {
        return "";
    }

    /** The test build's end date; "" for a build without one. */
    public static String getExpireDate() {
        return "";
    }
}
