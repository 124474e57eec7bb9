/*
 * Finds the process Application and the app's version name without the caller supplying a Context.
 * getApplication returns the cached static field when it is set; otherwise it reads the value by
 * reflection from the framework's current ActivityThread and stores it. Known reflection failures
 * are logged and leave the result null, while other exceptions propagate unchecked.
 */
package com.zenvivo.hxcbas.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;
import com.zenvivo.hxcbas.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AppContext {
    private static Application application;
    public static final AppContext INSTANCE;

    @NotNull
    public final String getVersionName(@Nullable Context context) {
        // A null context and a missing package both yield an empty string rather than an
        // exception.
        if (context == null)
            return "";
        try {
            String str = PrivacyProxy.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0)
                    .versionName;
            return str;
        } catch (PackageManager.NameNotFoundException e2) {
            Logger.error("获取版本号失败", e2);
            return "";
        }
    }

    @SuppressLint({"PrivateApi", "DiscouragedPrivateApi"})
    @Nullable
    public final Application getApplication() {
        if (application != null) {
            return application;
        }
        try {
            // Both hidden methods are made accessible before they are invoked.
            // currentActivityThread is static, so it is invoked with a null receiver, and its
            // result becomes the receiver for getApplication.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass
                    .getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Method getApplicationMethod = activityThreadClass.getDeclaredMethod("getApplication");
            getApplicationMethod.setAccessible(true);
            application = (Application) getApplicationMethod.invoke(currentActivityThread);
        } catch (Exception e2) {
            if (e2 instanceof ClassNotFoundException || e2 instanceof NoSuchMethodException
                    || e2 instanceof IllegalAccessException
                    || e2 instanceof InvocationTargetException) {
                Logger.error("获取 Application 失败", e2);
            } else {
                // Any other exception, checked or not, is rethrown unchanged instead of being
                // wrapped.
                throw sneakyThrow(e2);
            }
        }
        return application;
    }

    // Rethrows the given throwable without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so checked throwables pass through without being
        // declared. The RuntimeException return type lets callers write throw sneakyThrow(e), so
        // the compiler treats that branch as ending.
        throw (T) thrown;
    }

    private AppContext() {
    }

    static {
        INSTANCE = new AppContext();
    }
}
