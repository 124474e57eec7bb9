package com.evtanix.plat.kaihu.manager;

public class ApiManager {
    public static ApiManager getInstance(android.content.Context c) { return null; }
}
