package sdk.callback;

import android.graphics.Bitmap;
import android.os.Parcelable;

import dalravex.cardrec.CardInfo;

/**
 * What recognizing one still picture (CardRecognizer.recognize) reports: the card info and the
 * card result, or the picture that could not be read.
 */
public interface RecognizeCallback {
    void onCardInfo(CardInfo cardInfo);

    void onCardResult(Parcelable result);

    void onRecognizeFailed(Bitmap bitmap);
}
