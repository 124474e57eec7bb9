package com.evtanix.plat.kaihu.manager;

/**
 * Delivers the error on the UI thread. SendTask posts it only when the callback is non-null.
 */
class ErrorRunnable implements Runnable {
    final SendTask owner;
    final String message;
    final int code;

    ErrorRunnable(SendTask paramSendTask, int paramInt, String paramString) {
        this.owner = paramSendTask;
        this.code = paramInt;
        this.message = paramString;
    }

    @Override
    public void run() {
        this.owner.callback.onError(this.code, this.message);
    }
}
