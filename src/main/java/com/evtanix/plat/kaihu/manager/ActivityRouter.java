/*
 * Resolves an activity class from a string key using a static table filled once at class load;
 * unknown keys return null.
 */
package com.evtanix.plat.kaihu.manager;

import com.evtanix.plat.kaihu.activity.KaihuListActi;

import java.util.HashMap;

public class ActivityRouter {
    private static final HashMap<String,Class> activityMap = new HashMap();

    static{
        activityMap.put("KaihuiListActi", KaihuListActi.class);
    }

    public static Class getActivityClass(String name){
        return activityMap.get(name);
    }
}
