package com.evtanix.plat.kaihu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evtanix.plat.kaihu.activity.adapter.ArbitrationWayAdapter;
import com.evtanix.plat.kaihu.model.ArbitrationWay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import com.evtanix.plat.kaihu.net.AccountRequest;

/**
 * Replies of ArbitrationWayActi. A list of ways fills the screen: the first way goes to the header
 * check box, the others to the expandable list. Any other reply is the submit answer: the chosen
 * way goes back to the caller under "way".
 */
class ArbitrationWayCallback extends AccountRequest {
    final ArbitrationWayActi activity;

    ArbitrationWayCallback(ArbitrationWayActi activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response, String rawData) {
        activity.dismissProgressDialog();
        List<ArbitrationWay> ways = parseWays(response);
        if (ways == null) {
            Intent data = new Intent();
            data.putExtra("way", activity.selectedWay);
            activity.that.setResult(Activity.RESULT_OK, data);
            activity.finish();
            return;
        }
        activity.showContentPager();
        if (!ways.isEmpty()) {
            ArbitrationWay first = ways.remove(0);
            activity.checkBox.setText(first.getName());
            activity.checkBox.setTag(first);
            activity.checkBox.setChecked(activity.selectedWay != null && first.getId() != null
                    && first.getId().equals(activity.selectedWay.getId()));
        }
        activity.wayChooser = new ArbitrationWayAdapter(activity.that, ways);
        activity.wayList.setAdapter(activity.wayChooser);
        if (!activity.checkBox.isChecked()) {
            activity.wayChooser.setSelectedWay(activity.selectedWay);
        }
        activity.refreshButtonState();
    }

    @Override
    public void onError(int errCode, String errMsg, Object response) {
        super.onError(errCode, errMsg, response);
        activity.dismissProgressDialog();
        activity.showErrorPager(errMsg);
    }

    /**
     * Returns null when the reply holds no "ways" array (the submit answer).
     */
    @SuppressWarnings("unchecked")
    private static List<ArbitrationWay> parseWays(Object response) {
        if (response instanceof List) {
            return new ArrayList<>((List<ArbitrationWay>) response);
        }
        if (!(response instanceof JSONObject) || ((JSONObject) response).optJSONArray("ways") == null) {
            return null;
        }
        JSONArray array = ((JSONObject) response).optJSONArray("ways");
        List<ArbitrationWay> ways = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            ArbitrationWay way = new ArbitrationWay();
            try {
                way.initizlize(array.optJSONObject(i));
                ways.add(way);
            } catch (JSONException e) {
                // A malformed entry is skipped.
            }
        }
        return ways;
    }
}
