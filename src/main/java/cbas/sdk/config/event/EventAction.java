package cbas.sdk.config.event;

/**
 * What the user did on a tracked element; getValue is the action code that goes into the report.
 */
public enum EventAction {
    CLICK(1),
    VIEW(2),
    SLIDE(3),
    INPUT(4);

    private final int value;

    EventAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
