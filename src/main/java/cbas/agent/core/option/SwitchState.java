package cbas.agent.core.option;

/**
 * The analytics log switch: no log, log to logcat, or log to a CSV file. Its ordinal is the
 * config's log mode.
 */
public enum SwitchState {
    OFF,
    ON,
    FILE
}
