package com.evtanix.plat.kaihu.manager.record;

import com.evtanix.plat.kaihu.manager.PageRouter;

/**
 * The step router under the name some step screens use; see {@link PageRouter}.
 */
public class ActivityRecord extends PageRouter {
    private static ActivityRecord instance;

    public static synchronized ActivityRecord getInstance() {
        if (instance == null) {
            instance = new ActivityRecord();
        }
        return instance;
    }
}
