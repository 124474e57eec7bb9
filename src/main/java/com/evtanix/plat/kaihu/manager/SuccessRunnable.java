/*
 * Carries a decoded response body from a SendTask to the main thread, where run passes it to the
 * callback's onSucc.
 */
package com.evtanix.plat.kaihu.manager;

class SuccessRunnable implements Runnable {
    final SendTask owner;
    final String result;

    SuccessRunnable(SendTask owner, String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        this.owner.callback.onSucc(this.result);
    }
}
