package com.zenvivo.recognize.library.session.token;

/**
 * Told when the token request got no answer in time, or when the connection is ready.
 */
public interface TokenCallback {
    void onTimeout();

    void onReady();
}
