/*
 * Delivers a raw HttpResponse to the SendTask's callback on the main thread. run casts that
 * callback to ResponseCallback2, a type SendTask checks before posting this runnable.
 */
package com.evtanix.plat.kaihu.manager;

import app.net.request.BaseRequest;
import app.http.response.HttpResponse;

class ResponseRunnable implements Runnable {
    final SendTask owner;
    final HttpResponse response;

    ResponseRunnable(SendTask owner, HttpResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        ((BaseRequest.ResponseCallback2) this.owner.callback).onResponse(this.response);
    }
}
