/*
 * Empty subclass of d.b.a.b that CrashHandler.register installs through installPmc.
 */
package com.evtanix.plat.kaihu.util.crash;

public class PmcStub extends d.b.a.b {
}
