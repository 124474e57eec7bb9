/*
 * Delivers a photo scan's stored outcome on the handler's thread. Any message, whatever its what,
 * releases the recognizer bitmap and reports scanSuccess and cardResult to the listener, if one is
 * set.
 */
package com.evtanix.plat.kaihu.manager;

import android.os.Handler;
import android.os.Message;

class ScanMessageHandler extends Handler {
    final CardScanner scanner;

    ScanMessageHandler(CardScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        scanner.releaseCamera();
        if (scanner.listener != null) {
            scanner.listener.onCardDetected(scanner.scanSuccess, scanner.cardResult);
        }
    }
}
