package d.b.a;

import android.content.Context;

/**
 * Stand-in for the host's performance-monitor client (obfuscated d.b.a.b): a plain object the
 * plugin may install in place of the host's one; init records the context and its delegate.
 */
public class b {
    private Context context;
    private b delegate;

    public void init(Context context, b delegate) {
        this.context = context;
        this.delegate = delegate;
    }

}
