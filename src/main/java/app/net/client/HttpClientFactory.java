package app.net.client;

import android.content.Context;

import c.B;
import c.p;
import c.x;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {
    /**
     * Created on first use without locking, then reused by every client built with useSharedPool
     * true; only the first caller's Context is used.
     */
    private static a.c.a.b_2 sharedClient;

    private static p getSharedClient(Context context) {
        if (sharedClient == null) {
            sharedClient = new a.c.a.b_2(new a.c.a.a.c_2(), new a.c.a.b.c_2(context));
        }
        return sharedClient;
    }

    public static OkHttpStack createClient(Context context, x... interceptors) {
        // Always follows redirects and uses the shared instance; timeoutMs 0 selects the default
        // timeouts.
        return new OkHttpStack(buildClient(context, true, true, 0, false, Arrays.asList(interceptors), null));
    }

    public static OkHttpStack createClient(Context context, boolean followRedirects) {
        return new OkHttpStack(buildClient(context, true, followRedirects, 0, false, null, null));
    }

    public static B buildClient(Context context, boolean followRedirects, boolean useSharedPool, long timeoutMs, boolean isDebug, List<x> list, List<x> networkInterceptorList) {
        B.a_2 builder = new B.a_2();
        // The one followRedirects flag drives both builder.a and builder.b.
        builder.a(followRedirects);
        builder.b(followRedirects);
        if (list != null) {
            for (x interceptor : list) {
                builder.a(interceptor);
            }
        }
        if (networkInterceptorList != null) {
            for (x interceptor : networkInterceptorList) {
                builder.b(interceptor);
            }
        }
        // 0 means no caller timeout, so the defaults are 60000, 20000 and 60000 ms. Any other
        // value is used for all three, e.g. 5000 gives 5000/5000/5000.
        if (timeoutMs == 0) {
            builder.b(60000, TimeUnit.MILLISECONDS);
            builder.a(20000, TimeUnit.MILLISECONDS);
            builder.c(60000, TimeUnit.MILLISECONDS);
        } else {
            builder.b(timeoutMs, TimeUnit.MILLISECONDS);
            builder.a(timeoutMs, TimeUnit.MILLISECONDS);
            builder.c(timeoutMs, TimeUnit.MILLISECONDS);
        }
        // When false, getSharedClient is not called and context goes unused.
        if (useSharedPool) {
            builder.a(getSharedClient(context));
        }
        return builder.a();
    }
}
