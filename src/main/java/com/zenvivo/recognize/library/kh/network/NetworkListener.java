package com.zenvivo.recognize.library.kh.network;

/**
 * Told by {@link NetworkStatusReceiver} when the network comes back or goes away.
 */
public interface NetworkListener {
    void onNetworkAvailable();

    void onNetworkUnavailable();
}
