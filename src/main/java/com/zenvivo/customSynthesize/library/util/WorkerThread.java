/*
 * Named thread subclass with a running flag that starts false and is set and read through
 * setRunning and isRunning.
 */
package com.zenvivo.customSynthesize.library.util;

public class WorkerThread extends Thread {
    private boolean isRun;

    public WorkerThread(String threadName) {
        super(threadName);
    }

    public void setRunning(boolean isRun) {
        this.isRun = isRun;
    }

    public boolean isRunning() {
        return isRun;
    }

    public void setPaused(boolean pause) {
    }
}
