package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: receives each location result.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
