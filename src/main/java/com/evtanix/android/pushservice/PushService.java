/*
 * Runs the push client as a started Android service. onCreate publishes the application context to
 * PushContextHolder, stores this service in the static instance field, creates a
 * PushCommandHandler and moves the service into the foreground. Each start command is passed to
 * that handler. onDestroy reverses these steps in order: it shuts down TaskManager, clears
 * instance and the context, leaves the foreground and then kills its own process.
 */
package com.evtanix.android.pushservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import sdk.push.client.common.log.PushLog;
import sdk.push.client.common.task.TaskManager;

public class PushService extends Service {

    public static PushService instance = null;
    private PushCommandHandler pushCore = null;
    /**
     * Derived from the process id, so PushService and InnerService post their foreground
     * notifications under one shared id within this process.
     */
    private static int notificationId = Process.myPid();

    /**
     * In onCreate, enters the foreground with a blank notification under the shared id and then
     * stops itself at once; a failure to enter the foreground is logged and stopSelf still runs.
     */
    public static class InnerService extends Service {

        public IBinder onBind(Intent intent) {
            return null;
        }

        public void onCreate() {
            super.onCreate();
            try {
                Notification notification = new Notification();
                startForeground(notificationId, notification);
            } catch (Throwable e) {
                PushLog.log("PushService", "InnerService set service for push exception: " + e);
            }
            stopSelf();
        }

        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }

    private void increaseProcessPriority() {
        PushLog.log("PushService", "try to increase patch process priority");
        try {
            Notification notification = new Notification();
            // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT keep the notification from being cleared by the
            // user.
            notification.flags = (notification.flags | Notification.FLAG_NO_CLEAR);
            notification.flags = (notification.flags | Notification.FLAG_ONGOING_EVENT);
            startForeground(notificationId, notification);
        } catch (Throwable e) {
            PushLog.log("PushService", "try to increase patch process priority error:" + e);
        }
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // pushCore is created in onCreate, which the framework runs before any onStartCommand.
        pushCore.handleCommand(this, intent);
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    public void onCreate() {
        super.onCreate();
        PushLog.log("PushService", "PushService  onCreate()");
        PushContextHolder.getInstance().setContext(getApplicationContext());
        instance = this;
        pushCore = new PushCommandHandler();
        increaseProcessPriority();
    }

    public void onDestroy() {
        TaskManager.getInstance().shutdown();
        PushLog.log("PushService", "onDestroy");
        instance = null;
        PushContextHolder.getInstance().setContext(null);
        stopForeground(true);
        // Kills this service's own process, ending every component running in it, after the shared
        // state above has been cleared.
        Process.killProcess(Process.myPid());
        PushLog.log("PushService", "killProcess");
        super.onDestroy();
    }

    public void onLowMemory() {
        PushLog.log("PushService", "onLowMemory");
        super.onLowMemory();
    }
}
