/*
 * Collects the application, server URL, app key and log switch through chained setters, each
 * returning the same builder, and turns them into an AppConfig on build.
 */
package cbas.agent.core.config;

import android.app.Application;

import cbas.agent.core.option.SwitchState;
import event.capture.core.AppConfig;

/**
 * Builds the AppConfig handed to HxCbasAgentProvider.init.
 */
public class CbasConfigBuilder {
    private Application application;
    private String serverUrl = "";
    private String appKey = "";
    /**
     * Unset fields fall back to an empty URL and key and logging off; the application has no
     * default and stays null unless set.
     */
    private SwitchState switchState = SwitchState.OFF;

    public CbasConfigBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    public CbasConfigBuilder setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public CbasConfigBuilder setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public CbasConfigBuilder setSwitchState(SwitchState switchState) {
        this.switchState = switchState;
        return this;
    }

    public AppConfig build() {
        return new AppConfig(application, serverUrl, appKey, switchState);
    }
}
