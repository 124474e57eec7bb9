/*
 * Geocodes a province and city through ApiClient2 and posts the resulting Location as 16899.
 * handleJsonResult is overridden to check the status field instead of error_no, so the base login
 * and pending handling is skipped, and failures are reported with an empty message.
 */
package com.evtanix.plat.kaihu.request;

import android.content.Context;

import app.download.task.TaskManager;
import com.evtanix.plat.kaihu.model.Location;
import com.evtanix.plat.kaihu.stat.ApiClient2;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequest extends BaseKaihuRequest {

    private String province;
    private String city;

    protected LocationRequest(Context context, int requestId, TaskManager manager) {
        super(context, requestId, manager);
    }

    public static LocationRequest create(Context context,
                                                          TaskManager manager, String province, String city) {
        LocationRequest request = new LocationRequest(context, 66, manager);

        request.province = province;
        request.city = city;

        return request;
    }

    @Override
    protected boolean parseData(JSONObject json) {
        Location loc = new Location();
        try {
            loc.initizlize(json);
            sendMessage(16899, loc);
        } catch (JSONException e) {
            e.printStackTrace();
            // Only reached when status is "0", so "0" is the retVal passed here.
            return reportError(-6, json.optString("status"), "");
        }
        // Even after the location is posted, false is returned, and that value passes back through
        // handleJsonResult and parseResponse as the parse result.
        return false;
    }

    @Override
    protected void execute() throws Exception {
        sendRequest(ApiClient2.getInstance().buildGeocodeRequest(province, city));
    }

    @Override
    protected boolean handleJsonResult(JSONObject json) {
        String retVal = json.optString("status");
        if ("0".equals(retVal)) {
            return parseData(json);
        }
        // Any status other than "0", including a missing one read as empty, is reported with an
        // empty message.
        return reportError(-6, retVal, "");
    }
}
