package app.recognize.client.state;

/**
 * Whether a recognition session is in progress.
 */
public class RecognizeState {
    private static volatile boolean active;

    public static void setActive(boolean active) {
        RecognizeState.active = active;
    }
}
