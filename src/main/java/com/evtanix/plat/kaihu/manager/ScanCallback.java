/*
 * Handles the live camera scan started by CardScanner.startScan. Every callback except onCardInfo
 * first drops the recognizer's bitmap via releaseCamera. Only a card result or a camera denial
 * reaches the listener.
 */
package com.evtanix.plat.kaihu.manager;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;
import dalravex.cardrec.ScanState;
import dalravex.exocrengine.EXIDCardResult;

class ScanCallback implements sdk.callback.ScanCallback {
    final CardScanner scanner;

    ScanCallback(CardScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onCardResult(ScanState state, Parcelable result) {
        scanner.releaseCamera();
        if (result instanceof EXIDCardResult) {
            scanner.cardResult = (EXIDCardResult) result;
            // Any state other than SCAN_SUCCESS is reported as a failure, though the result is
            // still passed along.
            scanner.scanSuccess = ScanState.SCAN_SUCCESS.equals(state);
            if (scanner.listener != null) {
                scanner.listener.onCardDetected(scanner.scanSuccess, scanner.cardResult);
            }
        }
    }

    @Override
    public void onCameraDenied() {
        scanner.releaseCamera();
        if (scanner.listener != null) {
            scanner.listener.onCameraDenied();
        }
    }

    @Override
    public void onBitmapResult(ScanState state, Bitmap bitmap) {
        // Bitmap results and cancellation end the scan without telling the listener.
        scanner.releaseCamera();
    }

    @Override
    public void onScanCanceled(ScanState state) {
        scanner.releaseCamera();
    }

    @Override
    public void onCardInfo(ScanState scanState, CardInfo cardInfo) {

    }
}
