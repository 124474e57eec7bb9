package log;

/**
 * Receives an appender's own failures. flag: 1 the console, 2 the log file.
 */
public interface ErrorHandler {
    void error(String tag, String msg, int flag);
}
