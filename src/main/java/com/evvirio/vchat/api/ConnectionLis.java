/*
 * A Smack connection listener that logs connect and close events. On a close caused by an error,
 * it sends code 1018 straight to the listener stored on the owning AxIMAndroidAPI. The
 * reconnection and authentication callbacks do nothing.
 */
package com.evvirio.vchat.api;

import com.lidroid.xutils.util.LogUtils;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

public class ConnectionLis implements ConnectionListener {

    private AxIMAndroidAPI axIMAndroidAPI;

    public ConnectionLis(AxIMAndroidAPI axIMAndroidAPI) {
        this.axIMAndroidAPI = axIMAndroidAPI;
    }

    @Override
    public void connected(XMPPConnection connection) {
        LogUtils.d("connectionID"+connection.getConnectionID());
    }

    @Override
    public void authenticated(XMPPConnection connection) {

    }

    @Override
    public void reconnectionSuccessful() {

    }

    @Override
    public void reconnectingIn(int seconds) {

    }

    @Override
    public void reconnectionFailed(Exception e) {

    }

    @Override
    public void connectionClosed() {
        LogUtils.d("connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        LogUtils.d("connectionClosedOnError");
            // This calls the stored app listener directly instead of going through the engine, so
            // it requires RegisterMessageListener to have been called first.
            axIMAndroidAPI.listener.OnMessageNotify(1018, new JsonMessage(1018,"连接异常关闭，请重新起视频",null).toJson(), 0L, 0L);

    }
}
