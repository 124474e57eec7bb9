package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ChiNext (创业板) part of the open-account request: whether it is asked for, and the checked
 * value and text the page's checker gives (contact name and phone). Sent as JSON.
 */
public class AccountRequest implements JsonSerializable {
    private boolean checkEnabled;
    private String checkedValue;
    private String checkedText;

    public void setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
    }

    public void setCheckedValue(String checkedValue) {
        this.checkedValue = checkedValue;
    }

    public void setCheckedText(String checkedText) {
        this.checkedText = checkedText;
    }

    @Override
    public void initizlize(JSONObject json) throws JSONException {
        checkEnabled = json.optBoolean("check_enabled");
        checkedValue = json.optString("checked_value", null);
        checkedText = json.optString("checked_text", null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("check_enabled", checkEnabled);
        json.put("checked_value", checkedValue);
        json.put("checked_text", checkedText);
        return json;
    }
}
