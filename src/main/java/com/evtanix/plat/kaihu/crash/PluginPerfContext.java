/*
 * Performance-monitor context that CrashHandler installs in place of the monitor's own, supplying
 * plugin-specific values: history from BuryPointLogger, a source version from AppUtils, fixed app
 * and package names, and a version name read through the parent's context. User id and name come
 * from the host's user interface through PluginServiceBridge. When the bridge has no user, or
 * returns no user info, they fall back to the parent's values.
 */
package com.evtanix.plat.kaihu.crash;

import com.evtanix.bull.plugininterface.BullTHSUserInterface;
import com.evtanix.performancemonitor.PerformanceMonitorContext;
import com.evtanix.plat.kaihu.apkplugin.PluginServiceBridge;
import com.evtanix.plat.kaihu.manager.BuryPointLogger;
import com.evtanix.plat.kaihu.util.AppUtils;

public class PluginPerfContext extends PerformanceMonitorContext {
    public PluginPerfContext() {
    }

    public String provideCBASInfo() {
        return BuryPointLogger.getInstance().joinHistory();
    }

    public String provideSvnVersion() {
        return AppUtils.getSvnVersion();
    }

    @Override
    public String provideUid() {
        // Each null check falls through to super.provideUid(), so a missing bridge user and
        // missing user info give the same result.
        BullTHSUserInterface thsUser = PluginServiceBridge.getThsUser();
        if (thsUser != null) {
            BullTHSUserInterface.THSUser userInfo = thsUser.getTHSUserInfo();
            if (userInfo != null) {
                return userInfo.userId;
            }
        }
        return super.provideUid();
    }

    @Override
    public String provideUname() {
        BullTHSUserInterface thsUser = PluginServiceBridge.getThsUser();
        if (thsUser != null) {
            BullTHSUserInterface.THSUser userInfo = thsUser.getTHSUserInfo();
            if (userInfo != null) {
                return userInfo.userName;
            }
        }
        return super.provideUname();
    }

    /**
     * 获取应用版本名称
     */
    public String provideVersionName() {
        // Looks up the version name for whatever context the parent's provideContext() returns.
        return AppUtils.getVersionName(provideContext());
    }

    /**
     * 获取应用的名称
     */
    public String provideAppName() {
        return "股票开户插件";
    }

    /**
     * 返回应用的包名
     */
    public String providePackageName() {
        return "com.evtanix.plat.kaihu.plugin";
    }
}
