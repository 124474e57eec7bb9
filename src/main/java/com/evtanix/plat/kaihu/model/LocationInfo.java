/*
 * Holds a located position: province, city, latitude and longitude as strings, a detailed address,
 * and an error number and message. Callers fill it through the setters. toMap copies the five
 * location values into a request parameter map under fixed keys, and toString prints all seven
 * fields, including the error pair, for logging.
 */
package com.evtanix.plat.kaihu.model;

import java.util.Map;

public class LocationInfo {
    private String province;

    private String city;

    private String latitude;

    private String longitude;


    private String addrDetail;


    /**
     * The error number and message are only set, read and printed; toMap never copies them.
     */
    private String errorNo;
    private String errorInfo;


    public String getAddrDetail() {
        return addrDetail;
    }

    public String getCity() {
        return city;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getErrorNo() {
        return errorNo;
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

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setErrorNo(String errorNo) {
        this.errorNo = errorNo;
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

    /**
     * Writes into the caller's map instead of returning a new one. Existing entries under these
     * five keys are overwritten, null fields are put as null values, and the address is written
     * under "addr_detail".
     */
    public void toMap(Map<String,String> params){
        params.put("province",province);
        params.put("city",city);
        params.put("latitude",latitude);
        params.put("longitude",longitude);
        params.put("addr_detail",addrDetail);
    }

    @Override
    public String toString() {
        return "Location{" +
                "province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", addrDetail='" + addrDetail + '\'' +
                ", errorNo='" + errorNo + '\'' +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
