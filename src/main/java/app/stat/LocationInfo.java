/*
 * Holds latitude and longitude as strings, which are copied unchanged into client-data reports.
 */
package app.stat;

public class LocationInfo {
    public String latitude; // 纬度
    public String longitude; // 经度
}
