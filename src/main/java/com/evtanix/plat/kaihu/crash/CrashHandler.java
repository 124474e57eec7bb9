/*
 * Installs a process-wide uncaught-exception handler that writes each crash to a log file, reports
 * it, and then hands the exception on to whichever default handler was in place before it.
 * install() builds the handler, with a plugin context and a logger bound to a
 * CrashReportFormatter, and register() makes it the default; when the plugin is enabled,
 * register() also swaps the performance monitor's static context for a PluginPerfContext, and
 * uninstall() reverses both steps. During a crash, buildReport supplies a device and app header
 * that is prepended to the trace as an extra top frame and is also what CrashReportFormatter puts
 * in front of the logger's formatted text.
 */
package com.evtanix.plat.kaihu.crash;

import a.e.a.d.f;
import a.e.a.d.g;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.evtanix.performancemonitor.PerformanceMonitor;
import com.evtanix.performancemonitor.PerformanceMonitorContext;
import com.evtanix.plat.kaihu.base.BasePluginActivity;
import com.evtanix.plat.kaihu.base.PluginUtils;
import com.evtanix.plat.kaihu.stat.StatsReporter;
import com.evtanix.plat.kaihu.util.AppUtils;
import com.evtanix.plat.kaihu.util.FileUtils;
import com.evtanix.plat.kaihu.manager.ActivityMgr;
import com.evtanix.plat.kaihu.manager.AppConfig;
import com.evtanix.plat.kaihu.manager.QsManager;
import com.evtanix.plat.kaihu.manager.SessionManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    /**
     * Static and volatile, so it is shared by every instance. It is set under the class lock but
     * cleared without it at the very end of uncaughtException.
     */
    private static volatile boolean handlingCrash;

    private g logger;
    private Context appContext;
    /**
     * Captured in register(), so it stays null until then; uncaughtException delegates to it and
     * unregister() restores it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context pluginContext;
    /**
     * Stays null when the plugin is disabled or the swap fails; unregister() restores a context
     * only when this is non-null.
     */
    private Object oldPerfContext;

    private CrashHandler(Context context) {
        // keep the global application context
        this.appContext = context.getApplicationContext();
        this.pluginContext = PluginUtils.getPluginContext(context);

        initLogger();
    }

    /**
     * Runs from the constructor and again at the end of uncaughtException, because that method's
     * finally block closes the logger; each call replaces the logger with a new one writing to the
     * crash log file.
     */
    private void initLogger() {
        f.a_2 builder =
                new f.a_2();
        builder.a(FileUtils.getCrashLogFile(pluginContext));
        builder.a(5);
        builder.a(false);
        builder.c(false);
        builder.a(new CrashReportFormatter(this));
        logger = builder.a();
    }

    private void register() {
        // A second install() stops here and leaves the earlier handler in place. Without this
        // check the new instance would save the existing CrashHandler as its defaultHandler.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
            Log.w(TAG, "has already registered one");
            return;
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        Log.i(TAG, "register CrashHandler! original handler: " + defaultHandler);

        if (PluginUtils.isPluginEnabled(pluginContext)) {
            // 性能监控库存在时，替换其 PerformanceMonitorContext 并保存原来的
            try {
                // This probes for the monitor class. If it is absent, the exception is printed and
                // the context swap is skipped.
                Class.forName("com.evtanix.performancemonitor.PerformanceMonitorContext");
                oldPerfContext = setPerfContext(new PluginPerfContext());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregister() {
        if (logger != null) {
            logger.close();
        }
        if (defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
            Log.i(TAG, "unregister CrashHandler");
        }
        if (oldPerfContext != null) {
            Log.i(TAG, "set oldPmc " + oldPerfContext);
            setPerfContext(oldPerfContext);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Test-and-set under the class lock, so only one crash is handled at a time. Any further
        // exception, on any thread, arriving while the flag is set returns at once with no
        // logging, upload or delegation.
        synchronized (CrashHandler.class) {
            if (handlingCrash) {
                return;
            }
            handlingCrash = true;
        }

        // 增加一个 crash 发生时的 root frame
        try {
            // A failure here is logged and ignored so that the file log and upload below still
            // run.
            addRootFrame(ex);
        } catch (Throwable th) {
            Log.w(TAG, "Error adding root frame: " + th.getMessage());
        }

        try {
            // 记录日志到文件
            logCrash(thread, ex);

            // 上传 crash log 到服务器统计
            if (shouldUpload()) {
                Log.i(TAG, "Upload crash log!");
                // In plugin mode, the stack trace text goes to the session event log tagged
                // "crashError"; otherwise the throwable is handed to the analytics agent.
                if (PluginUtils.isPluginMode()) {
                    SessionManager.getInstance(pluginContext).logEvent(Log.getStackTraceString(ex), "crashError");
                } else {
                    MobclickAgent.getAgent().a(ex);
                }
            }
        } catch (Throwable th) {
            Log.w(TAG, "Error reporting crash: " + th.getMessage());
        } finally {
            // Runs even if logging or upload throws; initLogger() near the end of the method
            // replaces the closed logger.
            logger.close();
        }

        // sleep a while and call the original crash handler
        if (defaultHandler != null && defaultHandler != Thread.getDefaultUncaughtExceptionHandler()) {
            try {
                // Waits 500 ms before delegating. Anything the original handler throws is
                // swallowed.
                SystemClock.sleep(500);
                defaultHandler.uncaughtException(thread, ex);
            } catch (Throwable th) {
                // 暂不处理
            }
        }

        // Rebuilds the logger so that a later crash in the same process can log again. The flag is
        // cleared only after that.
        initLogger();
        handlingCrash = false;
    }

    public static void install(Context context) {
        CrashHandler ch = new CrashHandler(context);
        ch.register();
    }

    /**
     * Does nothing when the current default is not a CrashHandler, for example when install() was
     * never called.
     */
    public static void uninstall() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (handler instanceof CrashHandler) {
            CrashHandler crashHandler = (CrashHandler) handler;
            crashHandler.unregister();
        }
    }

    /**
     * 设置性能监控类的 PerformanceMonitorContext
     * @param pmContext
     * @return 返回原来的 PerformanceMonitorContext
     */
    private Object setPerfContext(Object pmContext) {
        try {
            Class pmClazz = PerformanceMonitor.class;

            // The field is static, so get and set are called with a null instance.
            Field field = pmClazz.getDeclaredField("pmcontext");
            field.setAccessible(true);
            Object oldPmc = field.get(null);
            field.set(null, pmContext); // update pmcontext
            // The new context's own init(Context, PerformanceMonitorContext) is invoked with the
            // application context and the object itself.
            pmContext.getClass().getMethod("init", Context.class, PerformanceMonitorContext.class)
                    .invoke(pmContext, appContext, pmContext);

            Log.i(TAG, "set pmc " + pmContext);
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

    private Throwable addRootFrame(Throwable ex) {
        StackTraceElement[] stackTraceElements = ex.getStackTrace();
        if (stackTraceElements == null || stackTraceElements.length <= 0 || stackTraceElements[0].getLineNumber() != 0) {
            StackTraceElement[] newList = new StackTraceElement[stackTraceElements.length + 1];
            System.arraycopy(stackTraceElements, 0, newList, 1, stackTraceElements.length);
            // The header text fills the declaring-class slot, and the method and file names are
            // empty; buildReport("") yields the header alone.
            newList[0] = new StackTraceElement(buildReport(""), "", "", 0);
            ex.setStackTrace(newList);
            return ex;
        }
        return ex;
    }

    private void logCrash(Thread t, Throwable ex) {
        // Receives the trace after addRootFrame has run, so its first frame line carries the
        // header.
        logger.d(TAG, Log.getStackTraceString(ex), 3);
    }

    private boolean shouldUpload() {
        // 默认上传
        return true;
    }

    // 生成包含设备和应用信息的报告头，后接 content
    String buildReport(String content) {
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        sb.append(sdf.format(new Date()));
        sb.append("; ");

        sb.append("Android_");
        // Dashes inside the release string become underscores because "-" separates these fields;
        // a release of "a-b" is written as "a_b". The raw release string appears again after the
        // screen size.
        sb.append(Build.VERSION.RELEASE.replace('-', '_'));
        sb.append("-");
        sb.append(Build.VERSION.SDK_INT);
        sb.append("-");
        WindowManager wm = (WindowManager) pluginContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // The height comes before the width, e.g. 1920*1080 on a portrait screen 1080 pixels wide.
        sb.append(dm.heightPixels);
        sb.append("*");
        sb.append(dm.widthPixels);
        sb.append("-");
        sb.append(Build.VERSION.RELEASE);
        sb.append("_");
        sb.append(Build.MODEL);
        sb.append("; ");

        sb.append("VersionName=");
        // The version name and code are fixed literals, not read from the package.
        sb.append("V5.20.04");
        sb.append("; ");
        sb.append("VersionCode=");
        sb.append(52004);
        sb.append("; ");

        String deviceId = AppUtils.getDeviceId(pluginContext);
        sb.append("deviceId=");
        sb.append(deviceId);
        sb.append("; ");
        sb.append("channel=");
        sb.append(StatsReporter.getPluginName(pluginContext));
        sb.append("; ");

        BasePluginActivity topActi = ActivityMgr.getInstance().getStackTopActivity();
        sb.append("currFocusActi=");
        // Writes the top activity's simple class name, or the text "null" when the stack is empty.
        sb.append(topActi == null ? "null" : topActi.getClass().getSimpleName());
        sb.append("; ");

        sb.append("currQsId=");
        sb.append(QsManager.getQsId(pluginContext));

        // sc_version, cookie
        if (PluginUtils.isPluginEnabled(pluginContext)) {
            sb.append("; ");
            sb.append("sc_version=");
            sb.append(AppUtils.getScVersion(pluginContext));
            sb.append("; ");

            sb.append(AppConfig.getInstance(appContext).buildCookieString());
        }

        // content is appended with no separator. It is "" for the root frame and the parent's
        // formatted event text for CrashReportFormatter.
        return sb.append(content).toString();
    }
}
