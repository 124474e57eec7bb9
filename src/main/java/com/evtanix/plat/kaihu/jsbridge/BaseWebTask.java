/*
 * Gives each web task an id from one shared counter at construction; BaseJs keys its task map by
 * this id.
 */
package com.evtanix.plat.kaihu.jsbridge;

import org.json.JSONObject;

public abstract class BaseWebTask implements IWebTask {

    private static short TASK_ID = 0;

    /**
     * After returning 32767 the counter resets to 0 and the next id is 1, so ids run 1 to 32767
     * and 0 is never issued.
     */
    private static synchronized short getTaskId() {
        if (TASK_ID >= Short.MAX_VALUE) {
            TASK_ID = 0;
        }
        return ++TASK_ID;
    }

    private int taskId = getTaskId();
    protected String mCallbackId;
    protected String action;
    protected String mHandleName;
    protected JSONObject jsonObj;

    /**
     * 每个 WebTask 都对应唯一id, 用于查找对应的 WebTask
     */
    public int getId() {
        return taskId;
    }
}
