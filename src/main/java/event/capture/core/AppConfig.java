package event.capture.core;

import android.app.Application;

import cbas.agent.core.option.SwitchState;

/**
 * One app's analytics settings, made by CbasConfigBuilder.
 */
public final class AppConfig {
    private final Application application;
    private final String serverUrl;
    private final String appKey;
    private final SwitchState switchState;

    public AppConfig(Application application, String serverUrl, String appKey, SwitchState switchState) {
        this.application = application;
        this.serverUrl = serverUrl;
        this.appKey = appKey;
        this.switchState = switchState;
    }

    public Application getApplication() {
        return application;
    }

    /** The report (CBAS) server's base URL; request paths are appended to it. */
    public String getCbasUrl() {
        return serverUrl;
    }

    public String getAppKey() {
        return appKey;
    }

    /** The log switch as its ordinal (what the processor picks its log adapter by). */
    public int getLogMode() {
        return switchState.ordinal();
    }
}
