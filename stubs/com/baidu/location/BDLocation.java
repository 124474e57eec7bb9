package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location result (the engine is not available here): a
 * plain holder of what the app reads. A location without a fix keeps locType 0.
 */
public class BDLocation {
    private String province;
    private String city;
    private String addrStr;
    private double latitude;
    private double longitude;
    private int locType;

    public BDLocation() {
    }

    public BDLocation(String province, String city, String addrStr, double latitude, double longitude, int locType) {
        this.province = province;
        this.city = city;
        this.addrStr = addrStr;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
