/*
 * Builds the analytics agent's configuration, turning collection on only when the stored
 * login-enabled flag is set, then initializes the agent and passes the returned tracker id to the
 * session tracker. A stored user id, when non-empty, is attached to that tracker right after
 * initialization.
 */
package com.evtanix.plat.kaihu.support;

import android.app.Application;
import android.text.TextUtils;

import com.evtanix.plat.kaihu.storage.ScDataStore;
import com.evtanix.plat.kaihu.stat.SessionTracker;
import com.zenvivo.event_capture_api.provider.HxCbasAgentProvider;

import cbas.agent.core.config.CbasConfigBuilder;
import cbas.agent.core.option.SwitchState;

public class AnalyticsInitializer {
	public static void init(Application application) {
        CbasConfigBuilder cbasConfigBuilder = new CbasConfigBuilder();
        boolean loginEnabledFlag = UserSettings.getInstance(application.getBaseContext()).isLoginEnabledFlag();
        SwitchState switchState = SwitchState.OFF;
        if (loginEnabledFlag) {
            switchState = SwitchState.ON;
        }
        cbasConfigBuilder
                .setApplication(application)
                .setServerUrl("https://collector.example:8443")
                .setAppKey("YOUR_APP_KEY")
                .setSwitchState(switchState)
                .build();

        // setUserId() and SessionTracker both need the id returned here, so both calls must come
        // after init.
        int trackerId = HxCbasAgentProvider.INSTANCE.init(cbasConfigBuilder.build());
		//设置userId
        String userId = ScDataStore.getScData(application.getBaseContext()).getUserId();
		if (!TextUtils.isEmpty(userId)) {
			HxCbasAgentProvider.INSTANCE.setUserId(trackerId, userId);
		}

		SessionTracker.getInstance().setTrackerId(trackerId);
	}
}
