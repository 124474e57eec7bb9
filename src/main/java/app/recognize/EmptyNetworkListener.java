/*
 * Network listener whose callbacks do nothing; it is added when initialization registers the
 * network receiver.
 */
package app.recognize;

import com.zenvivo.recognize.library.kh.network.NetworkListener;

final class EmptyNetworkListener implements NetworkListener {
    @Override
    public void onNetworkAvailable() {

    }

    @Override
    public void onNetworkUnavailable() {

    }
}
