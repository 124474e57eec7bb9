/*
 * Stand-in for the QQ SDK's user-info request (vendor sign-in service, not served): no QQ server
 * is here, so fetch answers with an error on the main looper.
 */
package lib.qq.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QqUserInfoRequest {
    public QqUserInfoRequest(Context context, Tencent.QQToken token) {
    }

    public void fetch(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError("QQ user info is not available"));
    }
}
