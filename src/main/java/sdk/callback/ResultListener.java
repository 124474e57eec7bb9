package sdk.callback;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;

/**
 * Listener of a scan shown in the app's own view: pictures, progress and the result as they come,
 * and release when the listener is let go.
 */
public interface ResultListener {
    void onBitmap(Bitmap bitmap);

    void onProgress(float progress);

    void onCardResult(Parcelable result);

    void onCardInfo(CardInfo cardInfo);

    void release();
}
