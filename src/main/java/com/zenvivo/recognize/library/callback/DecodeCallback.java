package com.zenvivo.recognize.library.callback;

/**
 * The server's answer to a token request: granted, or a status (2 queued, -2101 refused).
 */
public interface DecodeCallback {
    void onTokenGranted(int id);

    void onStatus(int error);
}
