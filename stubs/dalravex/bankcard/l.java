package dalravex.bankcard;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcelable;

/**
 * Stand-in for the bank-card SDK's embedded-scan listener (the SDK is not available; its API
 * names are the SDK's own).
 */
public interface l {
    void invalideView(int i);

    Rect getRectByOrientation(int orientation);

    void onLightChanged(float light);

    void onBankCardDetected(Parcelable cardInfo);

    void onBack();

    void onCameraDenied();

    /** Recognition gave up; bitmap is the last frame (may be null). */
    void onTimeOut(Bitmap bitmap);
}
