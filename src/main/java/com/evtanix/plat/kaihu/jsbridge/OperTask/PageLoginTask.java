/*
 * Handles the web "login" action by opening the login screen through the plugin bridge, and
 * reports the account once the callback says the user is logged in; any other action does nothing.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;

import org.json.JSONException;

public class PageLoginTask extends WebOperTask {

    @Override
    public void reqApp() throws JSONException {
        if ("login".equals(action)) {
            jumpLoginActi();
        }
    }

    private void jumpLoginActi() {
        BullTHSUserInterface ui = PluginServiceBridge.getThsUser();
        // When the bridge returns no user interface, nothing is opened and no callback follows.
        if (ui != null) {
            ui.gotoTHSLoginActivity(new BullTHSUserInterface.THSLoginCallBack() {
                @Override
                public void callback(int bUserLoged) {
                    // The callback can arrive after the task is gone; it is dropped then.
                    if (isDestroyed()) {
                        return;
                    }
                    // Only the value 1 counts as logged in.
                    if (bUserLoged == 1) {
                        //登陆成功
                        PluginServiceBridge.reportThsAccount(mActi);
                    }
                }
            });
        }
    }

}
