/*
 * Application subclass that installs multidex and configures the privacy SDK in attachBaseContext,
 * before onCreate. onCreate then stores this application in a static context field and, when the
 * SDK flag is on, starts LogMonitor. The static context keeps the first value given to
 * initContext.
 */
package com.evtanix.plat.kaihu.sdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.evtanix.plat.kaihu.sdk.config.ExternalPrivacySimple;
import com.evtanix.plat.kaihu.sdk.config.KaihuPrefs;
import com.evtanix.plat.kaihu.sdk.manager.SdkConfigFlags;
import com.evtanix.plat.kaihu.sdk.util.LogMonitor;
import com.zenvivo.android.b2c.privacy.plugin.sdk.PrivacyProxy;
import com.zenvivo.android.b2c.privacy.provider.PrivacyConfig;
import com.zenvivo.android.b2c.privacy.provider.PrivacyResolver;

public class KaihuNewApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }


    private void initPrivacy(Context context) {
        PrivacyConfig config = new PrivacyConfig.Builder().build();
        // The privacy config is the builder default unless the stored flag says the privacy dialog
        // was shown; that flag defaults to false. Only then is the Android ID level set to 1. The
        // config is registered before PrivacyProxy.init uses it.
        boolean privacyDialogShown = KaihuPrefs.isPrivacyDialogShown(context, false);
        if (privacyDialogShown) {
            config.allowLevelAndroidID = 1;
        }

        PrivacyResolver.registerApp(config);
        PrivacyProxy.init(this, new ExternalPrivacySimple(context));
    }

    /**
     * The first non-null context wins; later calls leave it unchanged. This is not synchronized.
     */
    public static void initContext(Context context) {
        if (appContext == null)
            appContext = context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        //multiDex 的配置
        MultiDex.install(base);
        // Runs after MultiDex.install, so classes from secondary dex files can already load.
        initPrivacy(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("KaihuNewApp", "onCreate Context=" + this);
        initContext(this);
        // Relies on initContext having just set appContext. The monitor time comes from
        // preferences, defaulting to 1000 when unset.
        if (SdkConfigFlags.getInstance(appContext).isSmsEnabled()) {
            LogMonitor mLogMonitor = LogMonitor.getInstance(KaihuPrefs.getUiMonitorTime(appContext, 1000L));
            mLogMonitor.start3();
        }
    }
}
