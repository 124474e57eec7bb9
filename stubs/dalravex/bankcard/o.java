package dalravex.bankcard;

import android.graphics.Bitmap;

/**
 * Stand-in for the bank-card SDK's scan callback (the SDK is not available; its API names are
 * the SDK's own): a card read, a failure code, a failure with the frame, or no camera.
 */
public interface o {
    void a(int resultCode, EXBankCardInfo info);

    void a(int resultCode);

    void a(int resultCode, Bitmap bitmap);

    void onCameraDenied();
}
