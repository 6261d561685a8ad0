// Stand-in for the Baidu location SDK (not served, no location service here): receives the fixes
// of a started LocationClient.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
