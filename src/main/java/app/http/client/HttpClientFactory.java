/*
 * Builds OkHttp clients and wraps them in DefaultHttpExecutor. buildClient() applies the redirect
 * flag, the interceptors, the timeouts and optionally a cookie jar. Every client that uses a
 * cookie store shares one persistent jar backed by SharedPreferences.
 */
package app.http.client;

import android.content.Context;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpClientFactory {

    /**
     * Created on first use from the context passed at that time and then reused by every later
     * client in the process.
     */
    private static PersistentCookieJar cookieJar;

    /**
     * Redirects are followed, timeouts are the defaults, and no interceptors are added; only the
     * cookie store depends on the flag.
     */
    public static DefaultHttpExecutor createClient(Context context, boolean neeCookieStore) {
        OkHttpClient client = buildClient(context, true, neeCookieStore, 0, false, null, null);
        return new DefaultHttpExecutor(client);
    }

    /**
     * Always attaches the shared cookie jar; the interceptors run in the order given.
     */
    public static DefaultHttpExecutor createClientWithInterceptors(Context context, Interceptor... interceptors) {
        OkHttpClient client = buildClient(context, true, true,  0, false, Arrays.asList(interceptors), null);
        return new DefaultHttpExecutor(client);
    }

    private static CookieJar getCookieJar(Context context) {
        if (cookieJar == null) {
            cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        }
        return cookieJar;
    }

    /**
     * Application interceptors and network interceptors are added in list order, and either list
     * may be null. A non-zero timeout sets all three timeouts to that many milliseconds.
     */
    public static OkHttpClient buildClient(Context context, boolean supportRedirects,
                                  boolean needCookieStore, long timeout,
                                  boolean useCustomDns, List<Interceptor> interceptors,
                                  List<Interceptor> networkInterceptors) {

        // The same flag goes to both redirect settings, so the two always agree.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(supportRedirects)
                .followSslRedirects(supportRedirects);

        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        if (networkInterceptors != null) {
            for (Interceptor networkInterceptor : networkInterceptors) {
                builder.addNetworkInterceptor(networkInterceptor);
            }
        }
        // a timeout of 0 selects the default timeouts
        if (timeout == 0) {
            // Defaults: 60 s for read and write, 20 s for connect.
            builder.readTimeout(60000, TimeUnit.MILLISECONDS)
                    .connectTimeout(20000, TimeUnit.MILLISECONDS)
                    .writeTimeout(60000, TimeUnit.MILLISECONDS);
        } else {
            builder.readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS);
        }
        // When false, the builder keeps OkHttp's default jar, which keeps no cookies.
        if (needCookieStore) {
            builder.cookieJar(getCookieJar(context));
        }
        return builder.build();
    }
}
