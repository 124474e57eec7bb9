/*
 * Stand-in for the Weibo SDK's sign-in (SSO) handler, under the name the app calls it by (vendor
 * sign-in service, not served). No Weibo client or server is here: a(listener), the sign-in,
 * answers with an error on the main looper; an activity result has no sign-in to finish.
 */
package a.l.b.a.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class b_2 {

    /** Answer of a sign-in: the values hold "access_token" and "uid". */
    public interface AuthListener {
        void onComplete(Bundle values);

        void onCancel();

        void onError(Exception e);
    }

    public b_2(Activity activity, String appKey) {
    }

    public void a(final AuthListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new Exception("Weibo sign-in is not available")));
    }

    public void a(int requestCode, int resultCode, Intent data) {
    }
}
