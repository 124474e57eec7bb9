/*
 * Holds an address, a birthday and a status string, read from the "address", "birthday" and
 * "revenue_status" keys of a JSON object or set through the setters.
 */
package com.evtanix.plat.kaihu.model;

import org.json.JSONException;
import org.json.JSONObject;

public class RevenueInfo implements JsonSerializable {

    private String address;

    private String birthday;

    private String mRevenueStatus;


    public RevenueInfo() {

    }

    @Override
    public JSONObject toJson() throws JSONException {
        return null;
    }

    @Override
    public void initizlize(JSONObject jsonObject) throws JSONException {
        // Null input leaves all three fields as they were; a missing key sets its field to an
        // empty string.
        if(jsonObject != null) {
            this.address = jsonObject.optString("address");
            this.birthday = jsonObject.optString("birthday");
            mRevenueStatus = jsonObject.optString("revenue_status");
        }
    }
    public String getRevenueStatus() {
        return mRevenueStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getBirthday() {
        return birthday;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setRevenueStatus(String revenueStatus) {
        mRevenueStatus = revenueStatus;
    }
}
