/*
 * Turns connection status codes into localized text and writes them to the log. onStatusChanged
 * hands each event straight to the private formatter, which reads every string resource through
 * the Context given to the constructor.
 */
package com.zenvivo.customSynthesize.library.session.callback;

import android.content.Context;

import com.zenvivo.customSynthesize.library.R;
import com.zenvivo.customSynthesize.library.util.LogUtils;

public class ConnectionStatusReporter implements ConnectionStatusListener {

    private Context context;

    public ConnectionStatusReporter(Context context) {
        this.context = context;
    }

    /**
     * Resolves the session label before choosing the status text, because the connect-fail,
     * connect-success and connecting resources take that label as their format argument.
     */
    private void showConnectionStatus(int sessionType, int connectionStatus) {
        String sessionTypeStr = "";
        String httpDetail = "";

        // Only session type 0 gets a label. For any other type the label stays empty, so status 2
        // formats the connect-fail text with an empty argument.
        if (sessionType == 0) {
            sessionTypeStr = context.getString(R.string.hx_speech_synthesis);
        }

        switch (connectionStatus) {
            case 1:
                httpDetail = context.getString(R.string.hx_status_network_disable);
                break;
            case 2:
                httpDetail = context.getString(R.string.hx_status_connect_fail, sessionTypeStr);
                break;
            case 3:
                httpDetail = context.getString(R.string.hx_status_connect_and_auth_success, sessionTypeStr);
                break;
            case 4:
                httpDetail = context.getString(R.string.hx_status_data_send_fail);
                break;
            case 5:
                httpDetail = context.getString(R.string.hx_status_data_receiver_fail);
                break;
            case 6:
                httpDetail = context.getString(R.string.hx_status_server_connecting, sessionTypeStr);
                break;
            // An unrecognized status code leaves the detail empty, and the log line is still
            // written with nothing after the prefix.
            default:
        }
        LogUtils.info("ConnectionManager connectionStatus：" + httpDetail);
    }

    @Override
    public void onStatusChanged(int sessionType, int connectionStatus) {
        showConnectionStatus(sessionType, connectionStatus);
    }
}
