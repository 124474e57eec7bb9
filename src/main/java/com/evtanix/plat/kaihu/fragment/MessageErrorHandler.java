package com.evtanix.plat.kaihu.fragment;

import app.download.task.MessageHandler;

/**
 * Only errors are acted on: the payload goes to showProgressDialog, and a String payload becomes
 * the shown text.
 */
class MessageErrorHandler extends MessageHandler {

    final QsListFragment fragment;

    MessageErrorHandler(QsListFragment qslistfragment) {
        fragment = qslistfragment;
    }

    @Override
    public void handleMessage(int i, int j, Object obj) {
    }

    @Override
    public void handleError(int i, int j, Object obj) {
        fragment.showProgressDialog(obj);
    }
}
