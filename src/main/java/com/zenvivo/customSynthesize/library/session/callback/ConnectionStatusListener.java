/*
 * Callback contract that receives a session type and a connection status code whenever the status
 * changes.
 */
package com.zenvivo.customSynthesize.library.session.callback;

public interface ConnectionStatusListener {

    void onStatusChanged(int sessionType, int connectionStatus);
}
