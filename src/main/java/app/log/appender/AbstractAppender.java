package app.log.appender;

import app.log.format.Filter2;
import app.log.format.Formatter;
import app.log.format.PatternFormatter;
import app.log.DefaultLogPrinter;
import app.log.InternalLogger;
import app.log.LogEvent;

/**
 * 抽象Appender
 *
 * @see Appender
 */
public abstract class AbstractAppender implements Appender {
    /**
     * Defaults let a newly built appender log and format without any setup.
     */
    private InternalLogger logger = new DefaultLogPrinter();
    private Formatter formatter = new PatternFormatter();
    private OnCompletedListener onCompletedListener;
    private Filter2 filterChain;
    private boolean enabled = true;

    //递归遍历过滤链: 结果为0时交给下一个过滤器决定
    private int evaluate(Filter2 filterChain, LogEvent event) {
        // A throwing filter counts as 0, so the next filter decides. An empty or all-0 chain
        // yields 0, which append treats as accepted.
        int ret = 0;
        if (filterChain != null) {
            try {
                ret = filterChain.evaluate(event);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if(ret == 0 && filterChain.next != filterChain) {
                // Recursion depth grows with each filter that returns 0.
                return evaluate(filterChain.next, event);
            }
        }
        return ret;
    }

    @Override
    public void append(LogEvent event) {
        // Report no error when appender is disabled; -1 means the event is denied
        if (isEnabled() && evaluate(getFilterChain(), event) != -1)
                try {
                    doAppend(event);
                } catch (Throwable e) {
                    // A throwing doAppend is printed and swallowed, and the event is reported
                    // as completed so listeners do not wait for it.
                    e.printStackTrace();
                    notifyCompleted(event);
                }
        else {
            //Ignore this operation, notify it is completed
            notifyCompleted(event);
        }
    }

    @Override
    public void setOnCompletedListener(OnCompletedListener listener) {
        this.onCompletedListener = listener;
    }

    @Override
    public void setLogger(InternalLogger logger) {
        this.logger = logger;
    }

    /**
     * Writes the event to the output of the appender
     *
     * @param event
     */
    protected abstract void doAppend(LogEvent event);

    public Filter2 getFilterChain() {
        return filterChain;
    }

    /**
     * Appends at the tail, so filters run in the order they were added.
     */
    public void addFilter(Filter2 newFilter) {
        Filter2 head = filterChain;
        if (head == null) {
            filterChain = newFilter;
        } else {
            while (head.hasNext())
                head = head.next;
            head.next = newFilter;
        }
    }

    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
    }

    /**
     * Enables or disables the appender
     *
     * @param isEnable
     */
    public void setEnabled(boolean isEnable) {
        this.enabled = isEnable;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * internalLogger
     *
     * @return
     */
    public InternalLogger getLogger() {
        return logger;
    }

    protected void notifyCompleted(LogEvent event) {
        // Read once into a local so a concurrent setOnCompletedListener(null) cannot clear it
        // between the check and the call.
        OnCompletedListener listener = onCompletedListener;
        if (listener != null)
            listener.onCompleted(this, event);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
