/*
 * Installs a process-wide default uncaught-exception handler. For each crash it writes the trace
 * to a crash log file, posts a bury-point record on the UI thread, sends the trace through
 * QsRequestManager when upload is allowed, and then passes the throwable to the handler that was
 * installed before. install builds an instance and register puts it in front of the previous
 * default handler; uninstall restores that handler and closes the log writer. buildLogHeader
 * supplies device context both for every log entry and for a synthetic first stack frame. When the
 * feature flag is on, register also swaps a reflectively reached static field for a
 * PluginCrashHook and keeps the old value so unregister can put it back.
 */
package com.evtanix.plat.kaihu.sdk.crash;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evtanix.plat.kaihu.sdk.api.EventTracker;
import com.evtanix.plat.kaihu.sdk.base.BasePluginActivity;
import com.evtanix.plat.kaihu.sdk.base.FeatureFlags;
import com.evtanix.plat.kaihu.sdk.log.AppenderLogger;
import com.evtanix.plat.kaihu.sdk.log.LogEvent;
import com.evtanix.plat.kaihu.sdk.logging.format.DetailLogFormatter;
import com.evtanix.plat.kaihu.sdk.manager.ActivityMgr;
import com.evtanix.plat.kaihu.sdk.manager.BuryPointManager;
import com.evtanix.plat.kaihu.sdk.manager.QsConfigUtil;
import com.evtanix.plat.kaihu.sdk.manager.QsRequestManager;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.util.AppUtils;
import com.evtanix.plat.kaihu.sdk.util.FileUtils;
import com.evtanix.plat.kaihu.sdk.util.Logger;
import com.evtanix.plat.kaihu.sdk.util.MainThreadHelper;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理
 *
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Synchronous, unbuffered file logger for crash entries. It is closed at the end of each crash
     * and rebuilt by initReporter, so a later crash can still write.
     */
    private com.evtanix.plat.kaihu.sdk.log.Logger crashReporter;

    /**
     * The default handler in place at register time. Crashes are forwarded to it and unregister
     * restores it; when it is null nothing is forwarded.
     */
    private Thread.UncaughtExceptionHandler oldHandler;

    /**
     * Previous value of the hook field as returned by swapPmc. unregister writes it back only when
     * it is non-null.
     */
    private Object oldPmc;

    /**
     * Static and set under the class lock, so while one crash is being processed a second one from
     * any thread is logged and dropped. It is cleared at the end of uncaughtException.
     */
    private static volatile boolean handlingCrash;

    /**
     * appContext is only handed to the hook's init; the original context is used for every other
     * lookup here, including WINDOW_SERVICE.
     */
    private Context appContext;

    private Context context;

    /**
     * The reporter is built here, so the instance can log as soon as register makes it the default
     * handler.
     */
    private CrashHandler(Context ctx) {
        this.appContext = ctx.getApplicationContext();
        this.context = ctx;
        initReporter();
    }

    /**
     * Builds one line of device context followed by errStr: the time, "Android_" plus the OS
     * release with '-' turned into '_', the SDK level, height*width in pixels, the release and
     * model, fixed version name and code, device id, channel, the top activity's simple name (or
     * "null") and the current QsId. For example, SDK 30 on a 2340x1080 screen yields
     * "...-30-2340*1080-...".
     */
    private String buildLogHeader(String errStr) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        String time = simpleDate.format(new Date(System.currentTimeMillis()));
        sb.append(time);
        sb.append("; ");
        sb.append("Android_");
        sb.append(Build.VERSION.RELEASE.replace('-', '_'));
        sb.append("-");
        sb.append(Build.VERSION.SDK_INT);
        sb.append("-");

        // Needs a context that can return WINDOW_SERVICE. Height is appended before width.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        sb.append(dm.heightPixels);
        sb.append("*");
        sb.append(dm.widthPixels);
        sb.append("-");
        sb.append(Build.VERSION.RELEASE);
        sb.append("_");
        sb.append(Build.MODEL);
        sb.append("; VersionName=V10.20.12");
        sb.append("; VersionCode=" + 102012);
        sb.append("; deviceId=").append(AppUtils.getDeviceId(context));
        sb.append("; channel=");
        sb.append(EventTracker.getConfigFirst(context));
        BasePluginActivity topActity = ActivityMgr
                .getInstance().getStackTopActivity();
        String activityClass = "null";
        if (topActity != null) {
            activityClass = topActity.getClass().getSimpleName();
        }
        sb.append("; currFocusActi=").append(activityClass);
        sb.append("; currQsId=").append(QsConfigUtil.getCurrentQsId(context));

        sb.append(errStr);
        return sb.toString();
    }

    /**
     * Writes are neither async nor buffered, so each entry is written on the crashing thread
     * instead of being queued.
     */
    private void initReporter() {
        crashReporter = new AppenderLogger.Builder()
                .setLogFile(FileUtils.getCrashLogFile(context))
                .setLogLevel(5)
                .setAsyncWrite(false)
                .setBufferedIo(false)
                .setFileFormatter(new DetailLogFormatter() {
                    @Override
                    public String formatFull(LogEvent event) {
                        // Every file entry is the device header followed by the detail formatter's
                        // own output.
                        return buildLogHeader(super.formatFull(event));
                    }
                }).build();
    }

    /**
     * Logs the stack trace at warn through crashReporter, then posts it to BuryPointManager with
     * code 7 on the main thread. The thread argument is not used.
     */
    private void reportCrash(Thread thread, Throwable ex) {
        crashReporter.warn(TAG, Log.getStackTraceString(ex), 3);
        final String stackTrace = Log.getStackTraceString(ex);
        MainThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //埋点上报
                BuryPointManager.getInstance().log(7, stackTrace);
            }
        });
    }

    /**
     * Returns true only when SdkConfigFlags reports login as not enabled. A true result makes
     * uncaughtException also send the trace as a "crashError" event.
     */
    private boolean shouldUploadCrash() {
        boolean loginEnabled = SdkConfigFlags.checkLoginEnabled(context);
        if (loginEnabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every call builds a new instance; register stops it from replacing a CrashHandler that is
     * already installed.
     */
    public static void install(Context ctx) {
        CrashHandler crashHandler = new CrashHandler(ctx);
        crashHandler.register();
    }

    /**
     * Takes over only when the current default is not already a CrashHandler, so at most one
     * instance sits in the chain.
     */
    private void register() {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(defaultHandler instanceof CrashHandler)) {
            oldHandler = defaultHandler;
            Thread.setDefaultUncaughtExceptionHandler(this);
            Log.i(TAG, "register CrashHandler! original handler: " + oldHandler);
            if (FeatureFlags.isEnabled()) {
                try {
                    // If this class cannot be loaded, the ClassNotFoundException skips the hook
                    // swap but the default handler stays installed.
                    Class.forName("d.b.a.b");
                    Object currentPmc = new PluginCrashHook();
                    currentPmc = swapPmc(currentPmc);
                    oldPmc = currentPmc;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w(TAG, "has already registered one");
        }
    }

    /**
     * 设置pmc，并将之前的返回去
     */
    private Object swapPmc(Object pmc) {
        // Reads the private static field "a", stores pmc there, then calls pmc's public
        // init(Context, d.b.a.b_2) with appContext and pmc itself. Returns the previous value. If
        // any step throws it returns null, even when the field was already set, and unregister
        // then has nothing to restore.
        try {
            Field f = d.b.a.a.class.getDeclaredField("a");
            f.setAccessible(true);
            Object old = f.get(null);
            f.set(null, pmc);
            Method method = pmc.getClass().getMethod("init", Context.class, d.b.a.b_2.class);
            method.invoke(pmc, appContext, pmc);
            Log.i(TAG, "set pmc " + pmc);
            return old;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Acts only while a CrashHandler is the current default. If another handler has replaced it
     * since, nothing is restored.
     */
    public static void uninstall() {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof CrashHandler) {
            CrashHandler crashHandler = (CrashHandler) defaultHandler;
            crashHandler.unregister();
        }
    }

    /**
     * Closes the log writer, restores the previous default handler if there was one, and swaps the
     * saved hook value back in.
     */
    private void unregister() {
        if (crashReporter != null) {
            crashReporter.close();
        }
        if (oldHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(oldHandler);
            Log.i(TAG, "unregister CrashHandler");
        }
        if (oldPmc != null) {
            Log.i(TAG, "set oldPmc " + oldPmc);
            swapPmc(oldPmc);
        }

    }

    /**
     * Inserts a synthetic first frame whose class name is the device header, so that context shows
     * in any printed trace. A first frame with line number 0 counts as an existing header, so
     * repeated calls add only one frame. For example, 12 frames become 13, with the header at
     * index 0.
     */
    private Throwable prependStackTraceHeader(Throwable throwable) {
        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0 && stackTraceElements[0].getLineNumber() == 0) {
            //已经是processed以后的。因为prepend方法里面，把整个头部都插入到stackTraceElements中去了。
            return throwable;
        }
        StackTraceElement[] newStackElems = new StackTraceElement[stackTraceElements.length + 1];
        System.arraycopy(stackTraceElements, 0, newStackElems, 1, stackTraceElements.length);
        newStackElems[0] = new StackTraceElement(buildLogHeader(""), "", "", 0);
        throwable.setStackTrace(newStackElems);
        return throwable;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logged before the reentrancy check, so a dropped second crash still leaves its trace in
        // the util Logger.
        Logger.log(TAG, Log.getStackTraceString(throwable));
        synchronized (CrashHandler.class) {
            if (handlingCrash) {
                return;
            }
            handlingCrash = true;
        }
        // If adding the header fails, the original throwable is reported unchanged.
        Throwable processed = throwable;
        try {
            processed = prependStackTraceHeader(throwable);
        } catch (Throwable th) {
            Log.w(TAG, "Error adding header frame: " + th.getMessage());
        }

        try {
            reportCrash(thread, processed);
            if (shouldUploadCrash()) {
                Log.i(TAG, "Upload crash log!");
                QsRequestManager.getInstance(context)
                        .logEvent(Log.getStackTraceString(processed), "crashError");
            }
        } catch (Throwable th) {
            Log.w(TAG, "Error reporting crash: " + th.getMessage());
        } finally {
            // Closed in finally so the file is released even if reporting throws; initReporter
            // reopens it further down.
            crashReporter.close();
        }
        // Forwards only when a previous handler exists and is not currently the default again. The
        // 500 ms sleep leaves time for the runnable posted by reportCrash, and exceptions from the
        // previous handler are swallowed.
        if (oldHandler != null && oldHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            try {
                SystemClock.sleep(500);
                oldHandler.uncaughtException(thread, processed);
            } catch (Throwable th) {
            }
        }
        // Reached only if the previous handler returns. Rebuilding the reporter and clearing the
        // flag let a later crash be handled and logged.
        initReporter();
        handlingCrash = false;
    }
}
