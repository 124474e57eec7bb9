/*
 * Builds configured OkHttp clients and wraps them in OkHttpExecutor. Both create methods go
 * through buildClient with redirects on and the default timeouts, and buildClient layers TLS,
 * interceptors, timeouts and an optional cookie jar onto one builder. Every client built with
 * cookies gets the same static jar, so cookies are shared across those clients and clearing the
 * jar affects all of them.
 */
package com.evtanix.plat.kaihu.sdk.http;

import android.content.Context;

import com.evtanix.plat.kaihu.sdk.core.cookie.PersistentCookieJar;
import com.evtanix.plat.kaihu.sdk.core.cookie.cache.MemoryCookieCache;
import com.evtanix.plat.kaihu.sdk.core.cookie.persistence.PrefsCookiePersistor;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class OkHttpClientFactory {

    /**
     * Created lazily on first use with the Context passed at that time; Contexts passed on later
     * calls are not used for it.
     */
    private static PersistentCookieJar cookieStore;

    public static OkHttpExecutor create(Context context, boolean enableCookie) {
        OkHttpClient okHttpClient = buildClient(context, true, enableCookie, 0, false, null, null);
        return new OkHttpExecutor(okHttpClient);
    }

    public static OkHttpExecutor createWithInterceptors(Context context, Interceptor... interceptors) {
        OkHttpClient okHttpClient = buildClient(context, true, true, 0, false, Arrays.asList(interceptors), null);
        return new OkHttpExecutor(okHttpClient);
    }

    /**
     * Any exception is swallowed, which leaves the result null.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sSSLSocketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sslContext.init(null, null, new SecureRandom());
            sSSLSocketFactory = sslContext.getSocketFactory();
        } catch (Exception ignore) {

        }
        return sSSLSocketFactory;
    }

    private static CookieJar getCookieStore(Context context) {
        if (cookieStore == null) {
            cookieStore = new PersistentCookieJar(new MemoryCookieCache(), new PrefsCookiePersistor(context));
        }
        return cookieStore;
    }

    /**
     * Application interceptors are added before network interceptors, each list in its given
     * order; a null list adds nothing.
     */
    public static OkHttpClient buildClient(Context context, boolean supportRedirects, boolean neeCookie, long timeOut, boolean useCustomDns, List<Interceptor> interceptors, List<Interceptor> networkInterceptors) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().sslSocketFactory(createSslSocketFactory())
                .followRedirects(supportRedirects).followSslRedirects(supportRedirects);

        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }

        if (networkInterceptors != null) {
            for (Interceptor interceptor : networkInterceptors) {
                clientBuilder.addNetworkInterceptor(interceptor);
            }
        }

        // A timeout of 0 selects defaults of 60 s read, 20 s connect and 60 s write; any other
        // value, such as 5000, sets all three to that many milliseconds.
        if (timeOut == 0L) {
            clientBuilder.readTimeout(60000, TimeUnit.MILLISECONDS).connectTimeout(20000, TimeUnit.MILLISECONDS).writeTimeout(60000, TimeUnit.MILLISECONDS);
        } else {
            clientBuilder.readTimeout(timeOut, TimeUnit.MILLISECONDS).connectTimeout(timeOut, TimeUnit.MILLISECONDS).writeTimeout(timeOut, TimeUnit.MILLISECONDS);
        }

        // Without this, the builder keeps OkHttp's default jar, which stores no cookies.
        if (neeCookie) {
            clientBuilder.cookieJar(getCookieStore(context));
        }
        return clientBuilder.build();
    }

}
