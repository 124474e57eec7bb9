package log;

/**
 * One log call on its way to the appenders: tag, message and android.util.Log level.
 */
public class LogEvent {
    private final String tag;
    private final String message;
    private final int level;

    public LogEvent(String tag, String message, int level) {
        this.tag = tag;
        this.message = message;
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
