/*
 * Turns connectivity broadcasts into callbacks through one shared instance. register subscribes it
 * to CONNECTIVITY_ACTION. Each later broadcast checks NetworkUtil.isNetworkAvailable and calls
 * onNetworkAvailable or onNetworkUnavailable on every listener. Adding, removing and notifying all
 * lock the instance, so adds and removes from other threads wait for a notification pass to end.
 */
package com.zenvivo.recognize.library.kh.network;

import com.zenvivo.recognize.library.util.Logger;
import com.zenvivo.recognize.library.util.NetworkUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Holds each listener once, in the order added, which is the callback order.
     */
    private List<NetworkListener> listeners = new ArrayList<>();
    /**
     * 存储唯一单例对象
     */
    private static NetworkStatusReceiver instance = null;
    /**
     * 是否忽略第一个广播
     */
    private boolean ignoreFirst = true;
    /**
     * 获取唯一单例对象
     *
     * @return Instance
     */
    public static synchronized NetworkStatusReceiver getInstance() {
        // The method is synchronized, so concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new NetworkStatusReceiver();
        }
        return instance;
    }
    private NetworkStatusReceiver() {
    }
    private void notifyConnected() {
        synchronized (this) {
            for (NetworkListener listener : listeners) {
                listener.onNetworkAvailable();
            }
        }
    }

    private void notifyDisconnected() {
        synchronized (this) {
            for (NetworkListener listener : listeners) {
                listener.onNetworkUnavailable();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is never reset, so only the instance's very first broadcast is dropped, even if
        // register runs again.
        if (ignoreFirst) {//第一个广播直接忽略
            ignoreFirst = false;
            return;
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            Logger.info("网络已连接");
            notifyConnected();
        } else {
            Logger.warn("网络已断开");
            notifyDisconnected();
        }

    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The private constructor makes getInstance the only creator, so this registers the same
        // object.
        context.registerReceiver(getInstance(), filter);
    }

    public synchronized void addListener(NetworkListener listener) {
        // Duplicate adds are ignored, so each listener gets one callback per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(NetworkListener listener) {
        // Removing a listener that was never added changes nothing.
        listeners.remove(listener);
    }
}
