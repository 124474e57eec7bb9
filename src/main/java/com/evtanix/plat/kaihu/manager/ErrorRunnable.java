/*
 * Carries an error code and message from a SendTask to the main thread, where run hands them to
 * the task callback's onError.
 */
package com.evtanix.plat.kaihu.manager;

class ErrorRunnable implements Runnable {
    final SendTask owner;
    final String message;
    final int code;

    ErrorRunnable(SendTask owner, int code, String message) {
        this.owner = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        this.owner.callback.onError(this.code, this.message);
    }
}
