package app.recognize.util;

/**
 * A thread with a running flag and a stop flag that its loop checks.
 */
public class StoppableThread extends Thread {
    private volatile boolean running;
    private volatile boolean stopped;

    public StoppableThread(String name) {
        super(name);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isStopped() {
        return stopped;
    }
}
