/*
 * Holds a located place as province, city, district, street, combined address text and
 * coordinates, plus a locType code that isLocateSucc, isNetworkError and isPermissionError
 * classify. Values come from a JSON result object, from explicit fields, from Intent extras, or
 * from two location SDK types. The JSON, explicit-field and plugin paths set locType to 161, which
 * isLocateSucc accepts; the BDLocation path copies the SDK's own code, and the Intent path leaves
 * it at 0. toJson writes the same result/location/addressComponent nesting that initizlize reads,
 * and toMap and toOfflineMap copy selected fields into parameter maps.
 */
package com.evtanix.plat.kaihu.model;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.evtanix.bull.plugininterface.BullBdLocInterface;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Location implements JsonSerializable {

    private String addrDetail;
    private String city;
    private String district;
    private String latitude;
    private String longitude;
    /**
     * Stays 0 unless a constructor or initizlize sets it, and 0 matches none of the three status
     * checks.
     */
    private int locType;
    private String province;
    private String street;

    public Location() {

    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public String getCity() {
        return city;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    @Override
    public void initizlize(JSONObject object) throws JSONException {
        // getJSONObject and getString throw JSONException on a missing key, so a partial response
        // fails partway and leaves the fields assigned before the failure set.
        JSONObject resultObject = object.getJSONObject("result");
        JSONObject locationObject = resultObject.getJSONObject("location");
        latitude = locationObject.getString("lat");
        longitude = locationObject.getString("lng");
        JSONObject addressComponentObject = resultObject.getJSONObject("addressComponent");
        province = addressComponentObject.getString("province");
        city = addressComponentObject.getString("city");
        district = addressComponentObject.getString("district");
        street = addressComponentObject.getString("street");
        // The parts are joined with no separator, e.g. 北京, 北京市, 朝阳区 and a street name run together
        // as one string.
        addrDetail = province + city + district + street;
        // Marks the parsed result as a success so isLocateSucc returns true.
        locType = 161;
    }


    public boolean isLocateSucc() {
        return locType == 61 || locType == 161 || locType == 66;
    }

    public boolean isNetworkError() {
        return locType == 62 || locType == 63;
    }

    public boolean isPermissionError() {
        return locType == 167;
    }


    public void setCity(String city) {
        this.city = city;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }


    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        JSONObject locationObject = new JSONObject();
        locationObject.put("lat", latitude);
        locationObject.put("lng", longitude);
        object.put("location", locationObject);
        JSONObject addressObject = new JSONObject();
        addressObject.put("province", province);
        addressObject.put("city", city);
        addressObject.put("district", district);
        addressObject.put("street", street);
        object.put("addressComponent", addressObject);
        JSONObject resultObject = new JSONObject();
        resultObject.put("result", object);
        return resultObject;
    }

    public void toMap(Map<String, String> map) {
        // The map is left untouched unless the status counts as success; district and street are
        // not copied.
        if (isLocateSucc()) {
            map.put("province", province);
            map.put("city", city);
            map.put("latitude", latitude);
            map.put("longitude", longitude);
            map.put("addr_detail", addrDetail);
        }
    }

    /**
     * Writes regardless of locType, with longitude stored as selfJd and latitude as selfWd.
     */
    public void toOfflineMap(Map<String, String> map) {
        map.put("city", city);
        map.put("selfJd", longitude);
        map.put("selfWd", latitude);
    }

    @Override
    public String toString() {
        return this.province + this.city + this.addrDetail + " " + longitude + " " + this.latitude;
    }

    public Location(String province, String city, String latitude, String longitude,
                    String addrDetail) {
        this.province = province;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrDetail = addrDetail;
        this.locType = 161;
    }

    public Location(Intent intent) {
        // The province comes from the extra named "provice". locType is not set here, so
        // isLocateSucc is false for an object built this way.
        this.province = intent.getStringExtra("provice");
        this.city = intent.getStringExtra("city");
        this.latitude = intent.getStringExtra("latitude");
        this.longitude = intent.getStringExtra("longitude");
        this.addrDetail = intent.getStringExtra("addr");
    }

    public Location(BullBdLocInterface.Location location) {
        // A null argument leaves every field null and locType at 0.
        if(location == null){
            return;
        }

        this.province = location.province;
        if (!TextUtils.isEmpty(this.province)) {
            // Removes every 省 character (and 市 for the city below), e.g. 广东省 becomes 广东 and 深圳市
            // becomes 深圳.
            this.province = this.province.replace("省", "");
        }
        this.city = location.city;
        if (!TextUtils.isEmpty(this.city)) {
            this.city = this.city.replace("市", "");
        }
        this.addrDetail = location.addrDetail;
        this.latitude = location.latitude;
        this.longitude = location.longitude;
        this.locType = 161;
    }

    public Location(BDLocation location) {
        if(location == null){
            return;
        }

        this.province = location.getProvince();
        if (!TextUtils.isEmpty(this.province)) {
            this.province = this.province.replace("省", "");
        }

        this.city = location.getCity();
        if (!TextUtils.isEmpty(this.city)) {
            this.city = this.city.replace("市", "");
        }
        this.addrDetail = location.getAddrStr();
        this.latitude = String.valueOf(location.getLatitude());
        this.longitude = String.valueOf(location.getLongitude());
        // Keeps the SDK's own result code, so the status checks reflect that location result
        // instead of a fixed success.
        this.locType = location.getLocType();
    }
}
