/*
 * Receives the recognizer's verdict on one still photo and fills scanner.cardResult and
 * scanSuccess. It does not notify the listener; ScanMessageHandler does that later.
 */
package com.evtanix.plat.kaihu.manager;

import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.Log;

import dalravex.cardrec.CardInfo;
import dalravex.exocrengine.EXIDCardResult;

class PhotoRecCallback implements sdk.callback.RecognizeCallback {
    final CardScanner scanner;
    final Bitmap photo;

    PhotoRecCallback(CardScanner scanner, Bitmap photo) {
        this.scanner = scanner;
        this.photo = photo;
    }

    @Override
    public void onCardInfo(CardInfo cardInfo) {
        Log.i(CardScanner.TAG, "onPhotoRecSuccess" + cardInfo);
    }

    @Override
    public void onCardResult(Parcelable result) {
        Log.i(CardScanner.TAG, "onPhotoRecParticularSuccess" + result);

        // A result that is not an EXIDCardResult leaves the result created in recognizePhoto, and
        // scanSuccess, unchanged.
        if (result instanceof EXIDCardResult) {
            scanner.cardResult = (EXIDCardResult) result;
            // Success only when type is 1 in front mode, or type is 2 otherwise. Any other type
            // counts as failure.
            scanner.scanSuccess = (scanner.cardResult.type == 1 && scanner.frontMode)
                    || (scanner.cardResult.type == 2 && !scanner.frontMode);
            // The photo now belongs to the result, and CardScanner.reset recycles cardImage.
            scanner.cardResult.cardImage = photo;
        }
    }

    @Override
    public void onRecognizeFailed(Bitmap failBitmap) {
        Log.i(CardScanner.TAG, "onPhotoRecFailed" + failBitmap);
        scanner.scanSuccess = false;
        scanner.cardResult = new EXIDCardResult();
        // On failure the photo is still returned, as the first bitmap of an otherwise empty
        // result.
        scanner.cardResult.setBitmaps(photo, null);
    }
}
