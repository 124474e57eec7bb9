/*
 * Captures uncaught exceptions for the whole process. install creates an instance, and its
 * register method makes it the default handler while remembering the previous one. When the app
 * context is available and class d.b.a.b loads, register also uses reflection to put a PmcStub
 * into a static field of d.b.a.PmcHolder. On a crash, uncaughtException writes a report through a
 * synchronous file logger whose formatter adds device and app details, mirrors the stack to
 * BuryPointOverlay on the main thread, may upload it, then forwards it to the previous handler.
 * uninstall restores the previous handler and field value; the static handling flag blocks
 * re-entry.
 */
package com.evtanix.plat.kaihu.util.crash;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import app.log.InternalLogger;
import app.log.LogConfig;
import app.log.LogEvent;
import app.log.format.PatternFormatter;

import com.evtanix.plat.kaihu.base.AppContextUtil;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.support.ActivityStackManager;
import com.evtanix.plat.kaihu.support.BuryPointOverlay;
import com.evtanix.plat.kaihu.support.ConfigLoader;
import com.evtanix.plat.kaihu.support.NetworkManager;
import com.evtanix.plat.kaihu.support.QsMgr;
import com.evtanix.plat.kaihu.support.UserSettings;
import com.evtanix.plat.kaihu.util.CommonUtil;
import com.evtanix.plat.kaihu.util.DeviceInfoUtil;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.util.ThreadUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Application context; it is passed to the reflected init call and to ConfigLoader.
     */
    private Context appContext;
    private Context context;
    /**
     * The default handler that was in place before register ran. It is restored by unregister and
     * receives each crash after this handler has reported it.
     */
    private Thread.UncaughtExceptionHandler originalHandler;
    /**
     * Closed at the end of every crash and rebuilt by initReporter, so it must never be used
     * between those two steps.
     */
    private InternalLogger reporter;
    /* previous value of the pmc field, restored on unregister */
    private Object oldPmc;

    //防止 crash 处理过程中嵌套 crash
    private volatile static boolean handling;

    private CrashHandler(Context context) {
        this.appContext = context.getApplicationContext();
        this.context = AppContextUtil.getAppContext(context);
        initReporter();
    }

    /**
     * Swaps the static field "a" of d.b.a.PmcHolder to obj, then calls obj's public init(Context,
     * d.b.a.b) with obj as the second argument. Returns the field's previous value, or null if any
     * step throws. unregister passes the saved value back through this same method to restore it.
     */
    private Object installPmc(Object obj) {
        /* 反射替换 pmc */
        try {
            Field field = d.b.a.PmcHolder.class.getDeclaredField("a");
            field.setAccessible(true);
            // A local that shadows the field; register stores the returned value into the field.
            Object oldPmc = field.get(null);
            field.set(null, obj);
            // getMethod finds only a public init with exactly these parameter types; anything else
            // throws NoSuchMethodException, which is caught below.
            Method init = obj.getClass().getMethod("init", Context.class, d.b.a.b.class);
            init.invoke(obj, appContext, obj);
            Log.i(TAG, "set pmc " + obj);
            return oldPmc;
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
     * Builds the header placed before each logged stack, e.g. release "8.1.0", SDK 27, a 1920x1080
     * screen gives "<time>; Android_8.1.0-27-1920*1080-8.1.0_<model>; VersionName=…;
     * VersionCode=…; deviceId=…; channel=…; currFocusActi=…; currQsId=…" followed by the stack.
     */
    private String buildReport(String stack) {
        StringBuilder builder = new StringBuilder();
        // A new formatter is made for each report, so no SimpleDateFormat instance is shared; that
        // class is not thread-safe.
        builder.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        builder.append("; Android_");
        String androidVersion = Build.VERSION.RELEASE;
        // Dashes separate the fields in this segment, so they are replaced in the release string
        // here; the later copy of the release keeps them.
        builder.append(androidVersion.replace('-', '_')).append("-");
        builder.append(Build.VERSION.SDK_INT).append("-");
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        builder.append(dm.heightPixels).append("*").append(dm.widthPixels).append("-");
        builder.append(androidVersion).append("_").append(Build.MODEL).append("; ");
        builder.append("VersionName=").append("V10.20.01").append("; ");
        builder.append("VersionCode=").append(102001).append("; ");
        builder.append("deviceId=").append(DeviceInfoUtil.getUniqueDeviceId(context)).append("; ");
        builder.append("channel=").append(StatUtil.getChannel(context)).append("; ");
        BasePluginActivity activity = ActivityStackManager.getInstance().getTopActivity();
        builder.append("currFocusActi=").append(activity == null ? "null" : activity.getClass().getSimpleName()).append("; ");
        builder.append("currQsId=").append(QsMgr.getQsId(context));
        // Without an available context, no separator is added after currQsId, and the stack
        // follows it directly.
        if (AppContextUtil.isAvailable(context)) {
            builder.append("; sc_version=");
            builder.append(CommonUtil.getVersionName(context)).append("; ");
            builder.append(ConfigLoader.getInstance(appContext).buildInfoString());
        }
        builder.append(stack);
        return builder.toString();
    }

    /**
     * Logs to the crash log file, keeping at most 5 files, with no console output. Writes are
     * synchronous, so the record is on disk before control passes to the original handler.
     */
    private void initReporter() {
        reporter = new LogConfig.LogConfigBuilder().logPath(FileUtils.getCrashLogFile(context))
                .maxFileCount(5)
                .consoleOutput(false)
                .asyncWrite(false)
                .formatter(new PatternFormatter() {
                    @Override
                    public String format(LogEvent event) {
                        // Every event the logger formats gets the full device header through
                        // buildReport, which runs at format time on the crashing thread.
                        String stack = super.format(event);
                        return buildReport(stack);
                    }
                }).build();
    }

    /**
     * Each call makes a new instance; register ignores it if a CrashHandler is already the
     * default.
     */
    public static void install(Context appContext) {
        new CrashHandler(appContext).register();
    }

    private void reportCrash(Thread t, Throwable e) {
        // The stack is passed as the message at level 3; the formatter above turns it into the
        // full report.
        reporter.log("CrashHandler", Log.getStackTraceString(e), 3);

        final String stackStr = Log.getStackTraceString(e);
        // Posted to the main thread because the crash can happen on any thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BuryPointOverlay.getInstance().appendLog(Log.ASSERT, stackStr);
            }
        });
    }

    private boolean shouldUpload() {
        // Uploads happen only when UserSettings reports login as not enabled.
        return !UserSettings.isLoginEnabledStatic(context);
    }

    private void register() {
        // The instanceof check stops a second CrashHandler from chaining to the first one, or to
        // itself.
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            originalHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            Log.i(TAG, "register CrashHandler! original handler: " + originalHandler);

            if (AppContextUtil.isAvailable(context)) {
                try {
                    // Checks that d.b.a.b is present. If it is missing, the swap is skipped and
                    // oldPmc stays null, so unregister restores nothing.
                    Class.forName("d.b.a.b");
                    oldPmc = installPmc(new PmcStub());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.w(TAG, "has already registered one");
        }
    }

    /**
     * Acts only if a CrashHandler is still the default; if another handler has since replaced it,
     * nothing is undone.
     */
    public static void uninstall() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof CrashHandler) {
            ((CrashHandler) handler).unregister();
        }
    }

    /**
     * Closes the logger, then restores the previous handler (only if there was one), then puts
     * back the saved field value.
     */
    private void unregister() {
        if (reporter != null) {
            reporter.close();
        }
        if (originalHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(originalHandler);
            Log.i(TAG, "unregister CrashHandler");
        }
        if (oldPmc != null) {
            Log.i(TAG, "set oldPmc " + oldPmc);
            installPmc(oldPmc);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The check and the set happen under one lock, so only the first of several concurrent
        // crashes is reported. Later ones return at once and are not forwarded to originalHandler.
        synchronized (CrashHandler.class) {
            if (handling) {
                return;
            }
            handling = true;
        }

        // Any failure while reporting is caught and logged, so forwarding below still happens. The
        // finally block closes the logger in every case.
        try {
            reportCrash(t, e);
            if (shouldUpload()) {
                Log.i(TAG, "Upload crash log!");
                NetworkManager.getInstance(context).logEvent(Log.getStackTraceString(e), "crashError");
                StatUtil.recordError(context, "H5Error", "CrashHandler", Log.getStackTraceString(e),
                        null);
            }
        } catch (Throwable throwable) {
            Log.w(TAG, "Error reporting crash: " + throwable.getMessage());
        } finally {
            reporter.close();
        }

        // Forwards only when a previous handler exists and is not itself the current default. The
        // call waits 500 ms first, and anything it throws is ignored.
        if (originalHandler != null && originalHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            try {
                SystemClock.sleep(500);
                originalHandler.uncaughtException(t, e);
            } catch (Throwable throwable) {
            }
        }

        // The logger was closed above, so it is rebuilt before handling is cleared; a later crash
        // in a surviving process then logs again.
        initReporter();
        handling = false;
    }
}
