package dalravex.bankcard;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the bank-card SDK's scan manager (the SDK and its native engine are not available;
 * method names are the SDK's own, e() and h() are its two entry points to the one manager). Of
 * the settings it is given it keeps the package name, which its log names, and drops the others. A
 * scan asks for the camera permission (onCameraDenied without it), then needs the licence check of
 * EXBankCardReco, which the stand-in always refuses, so no card is read: a(o, Context) gives its
 * callback that failure code, O(l, Activity) only logs it and tells its listener nothing.
 */
public class b_2 {
    public enum b_3 {
        onlyPortrait,
        onlyLandscapeLeft,
        onlyLandscapeRight
    }

    private static final b_2 instance = new b_2();
    /** Failure code for an unlicensed engine. */
    public static final int RESULT_NOT_LICENSED = -1;

    private String packageName;

    public static b_2 e() {
        return instance;
    }

    public static b_2 h() {
        return instance;
    }

    public void b(boolean showLogo) {
    }

    public void d(boolean showPhoto) {
    }

    public void c(boolean autoFlash) {
    }

    public void a(b_3 orientation) {
    }

    public void a(String packageName) {
        this.packageName = packageName;
    }

    public void b(Bitmap logo) {
    }

    /** Starts a full-screen scan reporting to callback. */
    public void a(o callback, Context context) {
        if (!hasCamera(context)) {
            callback.onCameraDenied();
            return;
        }
        if (!EXBankCardReco.isLicensed()) {
            Log.w("EXBankCard", "engine not licensed for " + packageName);
            callback.a(RESULT_NOT_LICENSED);
        }
    }

    public void V(View contentView) {
    }

    public void W(boolean showLogo) {
    }

    public void S(String packageName) {
        this.packageName = packageName;
    }

    public void T(b_3 orientation) {
    }

    public void Q(boolean autoFlash) {
    }

    public void N(boolean recognizing) {
    }

    /** Starts a scan in the listener's own view. */
    public void O(l listener, Activity activity) {
        if (!hasCamera(activity)) {
            listener.onCameraDenied();
            return;
        }
        if (!EXBankCardReco.isLicensed()) {
            Log.w("EXBankCard", "engine not licensed for " + packageName);
        }
    }

    /** Stops the scan. */
    public void X() {
    }


    private static boolean hasCamera(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
}
