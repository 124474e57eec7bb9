/*
 * Records a statistics event for the page: it parses the "logmap" JSON into a map, adds the event
 * name as "eventId", and hands the map to StatUtil under a fixed event name. No reply is sent to
 * the page.
 */
package com.evtanix.plat.kaihu.jsbridge.OperTask;

import com.google.gson.reflect.TypeToken;
import com.evtanix.plat.kaihu.stat.StatUtil;
import com.evtanix.plat.kaihu.util.json.JsonUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class RazorStatisTask extends WebOperTask {

    public RazorStatisTask() {
    }

    @Override
    public void reqApp() throws JSONException {
        // getString throws JSONException when "event" or "logmap" is missing, and the exception
        // leaves reqApp. An empty event skips recording.
        String event = jsonObj.getString("event");
        String logMap = jsonObj.getString("logmap");
        if (!event.isEmpty()) {
            Type type = TypeToken.get(HashMap.class).getType();
            Map map = (Map) JsonUtil.fromJson(logMap, type);
            map.put("eventId", event);
            StatUtil.recordWithMap(mActi, "gpkh_cot_oldBridge", "0", map);
        }
    }
}
