package com.evtanix.plat.kaihu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.multidex.MultiDex;

import com.tencent.tinker.entry.ApplicationLike;

/**
 * The application delegate that RealApplication names: Tinker creates it and hands it the
 * application's lifecycle. It keeps the Application for the static accessors the app uses.
 */
public class KaihuApp extends ApplicationLike {

    private static Application application;

    public KaihuApp(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                    long applicationStartElapsedTime, long applicationStartMillisTime,
                    Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    public static Application getInstance() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    /**
     * When the app was not started through its own Application (a host started a screen), the
     * first activity's application is kept; an application already kept is never replaced.
     */
    public static void onActivityCreate(Activity activity) {
        if (application == null) {
            application = activity.getApplication();
        }
    }

    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = getApplication();
    }
}
