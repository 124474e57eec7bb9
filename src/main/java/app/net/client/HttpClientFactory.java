/*
 * Builds OkHttp clients with a chosen redirect policy, interceptors and timeouts, and wraps them
 * in OkHttpStack. When asked, it also attaches one cookie jar that every opting-in client shares.
 * The jar caches cookies in memory and persists them through SharedPreferences, so they outlive
 * the process.
 */
package app.net.client;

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
     * Created lazily by getSharedClient and then kept for the life of the process; despite its
     * name, it holds the cookie jar.
     */
    private static PersistentCookieJar sharedClient;

    /**
     * The first caller's Context builds the jar, and any Context passed later is ignored.
     */
    private static CookieJar getSharedClient(Context context) {
        if (sharedClient == null) {
            sharedClient = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        }
        return sharedClient;
    }

    /**
     * Redirects are followed, the shared cookie jar is used and the default timeouts apply;
     * calling with no interceptors gives an empty list.
     */
    public static OkHttpStack createClient(Context context, Interceptor... interceptors) {
        return new OkHttpStack(buildClient(context, true, true, 0, false, Arrays.asList(interceptors), null));
    }

    public static OkHttpStack createClient(Context context, boolean followRedirects) {
        return new OkHttpStack(buildClient(context, true, followRedirects, 0, false, null, null));
    }

    public static OkHttpClient buildClient(Context context, boolean followRedirects, boolean useSharedPool, long timeoutMs, boolean isDebug, List<Interceptor> list, List<Interceptor> networkInterceptorList) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The one followRedirects flag drives both followRedirects and followSslRedirects.
        builder.followRedirects(followRedirects);
        builder.followSslRedirects(followRedirects);
        if (list != null) {
            for (Interceptor interceptor : list) {
                builder.addInterceptor(interceptor);
            }
        }
        // Network interceptors see each network hop, redirects included, while the interceptors
        // added above run once per call.
        if (networkInterceptorList != null) {
            for (Interceptor interceptor : networkInterceptorList) {
                builder.addNetworkInterceptor(interceptor);
            }
        }
        // 0 picks defaults of 20 s connect and 60 s read and write. Any other value sets all three
        // alike, e.g. 5000 gives 5 s each.
        if (timeoutMs == 0) {
            builder.readTimeout(60000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(20000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        } else {
            builder.readTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            builder.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS);
            builder.writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);
        }
        // Without the shared jar, the client keeps OkHttp's default of sending and storing no
        // cookies.
        if (useSharedPool) {
            builder.cookieJar(getSharedClient(context));
        }
        return builder.build();
    }
}
