/*
 * Callback for the list request: plain messages are ignored, and an error switches the loading
 * pager to its type-2 state, using the error object as text only if it is a String.
 */
package com.evtanix.plat.kaihu.fragment;

import app.download.task.MessageHandler;

class MessageErrorHandler extends MessageHandler {

    final QsListFragment fragment;

    MessageErrorHandler(QsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(int what, int taskId, Object obj) {
    }

    @Override
    public void handleError(int what, int taskId, Object obj) {
        fragment.showProgressDialog(obj);
    }
}
