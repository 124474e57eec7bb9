package com.evtanix.plat.kaihu.manager;

/**
 * Delivers the response body as a string on the UI thread.
 */
class SuccessRunnable implements Runnable {
    final SendTask owner;
    final String result;

    SuccessRunnable(SendTask paramSendTask, String paramString) {
        this.owner = paramSendTask;
        this.result = paramString;
    }

    @Override
    public void run() {
        this.owner.callback.onSucc(this.result);
    }
}
