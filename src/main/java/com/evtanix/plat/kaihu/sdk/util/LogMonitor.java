/*
 * Detects long main-thread messages by hooking the main Looper's message-logging Printer. When a
 * dispatch starts, dumpTask is posted to a background HandlerThread with a delay of
 * sampleIntervalMillis. When the dispatch finishes, it is cancelled, so only messages that outlast
 * the interval log the main thread's stack. Call order is getInstance, then start3; stop quits the
 * thread and drops the singleton.
 */
package com.evtanix.plat.kaihu.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import com.evtanix.plat.kaihu.util.Logger;

public class LogMonitor {
    private static String TAG = "LogMonitor";
    private static LogMonitor instance;
    /**
     * Static and set only when the singleton is constructed; later getInstance arguments are
     * ignored while an instance exists.
     */
    private static long sampleIntervalMillis;
    private Handler handler;
    private HandlerThread handlerThread; //非主线程
    /**
     * Runs on the background thread but reads the main thread's stack, capturing where the main
     * thread is at the moment of the delay.
     */
    private Runnable dumpTask = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            Thread mainThread = Looper.getMainLooper().getThread();
            StackTraceElement[] stackTrace = mainThread.getStackTrace();
            for (StackTraceElement stackTraceElement : stackTrace) {
                sb.append(stackTraceElement.toString()).append("\n");
            }
            Logger.info(TAG, sb.toString());
        }
    };

    private LogMonitor(long intervalMillis) {
        sampleIntervalMillis = intervalMillis;
    }

    /**
     * 类似 ANRWatchDog，获取主线程执行卡顿时的堆栈
     */
    public static LogMonitor getInstance(long intervalMills) {
        if (instance == null) {
            synchronized (LogMonitor.class) {
                if (instance == null) {
                    instance = new LogMonitor(intervalMills);
                }
            }
        }
        return instance;
    }

    /**
     * The Printer stays installed on the main Looper; with handler cleared, its null checks make
     * it do nothing.
     */
    public static void stop() {
        if (instance != null) {
            if (instance.handlerThread != null) {
                instance.handlerThread.quit();
                instance.handlerThread = null;
            }
            if (instance.handler != null) {
                instance.handler.removeCallbacksAndMessages(null);
                instance.handler = null;
            }
            instance = null;
        }
    }

    private void installPrinter() {
        //设置主线程Looper消息打印监听器
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                // The Looper logs these prefixes before and after each message, bracketing one
                // dispatch.
                if (x.startsWith(">>>>> Dispatching to")) {
                    if (handler != null) {
                        handler.postDelayed(dumpTask, sampleIntervalMillis);
                    }
                } else if (x.startsWith("<<<<< Finished to")) {
                    if (handler != null) {
                        handler.removeCallbacks(dumpTask);
                    }
                }
            }
        });
    }

    /**
     * The handler must exist before installPrinter, because the Printer posts to it on the next
     * message.
     */
    public void start3() {
        handlerThread = new HandlerThread("LogMonitor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        installPrinter();
    }
}
