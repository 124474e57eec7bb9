package app.http.client;

import android.content.Context;

import app.cookie.HttpEngine;
import app.cookie.memory.MemoryCookieJar;
import app.cookie.persistent.PersistentCookieJar;

import e.m;
import e.t;
import e.w;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

    /**
     * Shared by every client this factory builds. It is created once from the first Context that
     * reaches getCookieJar, and later contexts are ignored.
     */
    private static HttpEngine cookieJar;

    public static DefaultHttpExecutor createClient(Context context, boolean neeCookieStore) {
        w client = buildClient(context, true, neeCookieStore, 0, false, null, null);
        return new DefaultHttpExecutor(client);
    }

    /**
     * Redirects and the cookie store are always on, and the timeout of 0 selects the defaults.
     */
    public static DefaultHttpExecutor createClientWithInterceptors(Context context, t... interceptors) {
        w client = buildClient(context, true, true,  0, false, Arrays.asList(interceptors), null);
        return new DefaultHttpExecutor(client);
    }

    private static m getCookieJar(Context context) {
        if (cookieJar == null) {
            cookieJar = new HttpEngine(new MemoryCookieJar(), new PersistentCookieJar(context));
        }
        return cookieJar;
    }

    /**
     * The timeout is in milliseconds, and 0 means the defaults. Null interceptor lists are
     * skipped. context is only used when needCookieStore is true.
     */
    public static w buildClient(Context context, boolean supportRedirects,
                                  boolean needCookieStore, long timeout,
                                  boolean useCustomDns, List<t> interceptors,
                                  List<t> networkInterceptors) {

        // The same flag goes to both g and h, so the two always agree.
        w.b_2 builder1 = new w.b_2()
                .g(supportRedirects)
                .h(supportRedirects);

        if (interceptors != null) {
            for (t interceptor : interceptors) {
                // Interceptors are added in list order.
                builder1.a(interceptor);
            }
        }
        if (networkInterceptors != null) {
            for (t networkInterceptor : networkInterceptors) {
                builder1.b(networkInterceptor);
            }
        }
        // a timeout of 0 selects the default timeouts
        if (timeout == 0) {
            // Defaults: 60 s for j and l, 20 s for e.
            builder1.j(60000, TimeUnit.MILLISECONDS)
                    .e(20000, TimeUnit.MILLISECONDS)
                    .l(60000, TimeUnit.MILLISECONDS);
        } else {
            // A nonzero timeout sets all three to the same value, e.g. 15000 gives 15 s each.
            builder1.j(timeout, TimeUnit.MILLISECONDS)
                    .e(timeout, TimeUnit.MILLISECONDS)
                    .l(timeout, TimeUnit.MILLISECONDS);
        }
        if (needCookieStore) {
            builder1.f(getCookieJar(context));
        }
        return builder1.c();
    }
}
