/*
 * Log formatter that puts CrashHandler.buildReport's device and app header in front of the text
 * its parent formatter produces for each event.
 */
package com.evtanix.plat.kaihu.crash;

import log.formatter.a_2;
import a.e.a.d.h;

class CrashReportFormatter extends a_2 {
    private final CrashHandler crashHandler;

    CrashReportFormatter(CrashHandler crashHandler) {
        this.crashHandler = crashHandler;
    }

    @Override
    public String a(h event) {
        String result = super.a(event);
        return crashHandler.buildReport(result);
    }
}
