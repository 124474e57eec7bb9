package sdk.callback;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;
import dalravex.cardrec.ScanState;

/**
 * What a camera card scan (CardRecognizer.start) reports: the card result and the raw card info
 * with the scan's state, the picture alone, a cancel, or no camera.
 */
public interface ScanCallback {
    void onCardResult(ScanState state, Parcelable result);

    void onCardInfo(ScanState state, CardInfo cardInfo);

    void onBitmapResult(ScanState state, Bitmap bitmap);

    void onScanCanceled(ScanState state);

    void onCameraDenied();
}
