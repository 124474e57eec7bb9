package com.evtanix.plat.kaihu.net;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor of the account-opening clients. The request factories mark each request with an
 * "encrypt" header ("false" for uploads and third-party URLs); the marker is for this client
 * only, so it is taken off before the request goes out. The body is sent as built: no body key
 * is known to this client, so none is applied.
 */
public class EncryptInterceptor implements Interceptor {
    private final Context context;

    public EncryptInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("encrypt") != null) {
            request = request.newBuilder().removeHeader("encrypt").build();
        }
        return chain.proceed(request);
    }
}
