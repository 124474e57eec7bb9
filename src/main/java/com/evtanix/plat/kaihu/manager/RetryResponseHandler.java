/*
 * Tells StatisticsManager a send has finished by calling onRecordSent on every error. On success
 * it does so only for message code 3087, and other codes are ignored.
 */
package com.evtanix.plat.kaihu.manager;

import app.download.task.MessageHandler;

class RetryResponseHandler extends MessageHandler {

    final StatisticsManager owner;

    RetryResponseHandler(StatisticsManager owner) {
        this.owner = owner;
    }

    @Override
    public void handleError(int what, int arg, Object obj) {
        owner.onRecordSent();
    }

    @Override
    public void handleMessage(int what, int arg, Object obj) {
        switch (what) {
            case 3087:
                owner.onRecordSent();
                break;
            default:
                break;
        }
    }
}
