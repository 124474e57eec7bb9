/*
 * Bridge task that answers an AppMessage with a reply string.
 */
package com.evtanix.plat.kaihu.jsbridge.sidih5kh;

import com.evtanix.plat.kaihu.jsbridge.IWebTask;
import com.evtanix.plat.kaihu.jsbridge.sidih5kh.model.AppMessage;

public interface ISdWebTask extends IWebTask {

	String handleMessage(AppMessage msg);
}
