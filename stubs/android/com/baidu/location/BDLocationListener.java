// Stand-in for the Baidu location SDK (LocSDK), which is not served: receives the locations that
// LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
