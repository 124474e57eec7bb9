package com.evtanix.plat.kaihu.manager;

public class Analytics {
    public static Analytics getInstance(android.content.Context c) { return null; }
}
