/*
 * Task base that gives each instance an id from a shared synchronized counter; ids run from 1 to
 * 32767 and then restart at 1, so ids repeat after 32767 tasks.
 */
package com.evtanix.plat.kaihu.sdk.jsbridge;

import org.json.JSONObject;

public abstract class BaseWebTask implements IWebTask {
    private static short TASK_ID = 0;
    private int id;
    protected String mHandleName;
    protected String mCallbackId;
    protected String action;
    protected JSONObject jsonObj;

	public BaseWebTask() {
		this.id = getTaskId();
	}
    @Override
    public int getId() {
        return id;
    }
    private static synchronized short getTaskId(){
        if (TASK_ID>= 0x7FFF) {
            TASK_ID = 0;
        }
        return ++TASK_ID;
    }
    

}
