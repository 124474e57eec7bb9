package app.log;

/**
 * Logger behind KaiHuLogger and the appenders. flag selects the outputs: 1 the console, 2 the log
 * file, 3 both.
 */
public interface InternalLogger {

    void verbose(String tag, String msg, int flag);

    void debug(String tag, String msg, int flag);

    void info(String tag, String msg, int flag);

    void warn(String tag, String msg, int flag);

    void error(String tag, String msg, int flag);

    /**
     * Reports a failure (an appender's own error, a crash).
     */
    void log(String tag, String msg, int flag);

    void close();
}
