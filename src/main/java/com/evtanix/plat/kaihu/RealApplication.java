/*
 * Declares the application class that Tinker's loader starts, handing the real application work to
 * KaihuApp.
 */
package com.evtanix.plat.kaihu;

import com.tencent.tinker.loader.app.TinkerApplication;

public class RealApplication extends TinkerApplication {
    public RealApplication() {
        super(7, "com.evtanix.plat.kaihu.KaihuApp",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
