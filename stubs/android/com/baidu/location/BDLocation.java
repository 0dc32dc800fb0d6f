// Stand-in for the Baidu location SDK (LocSDK), which is not served: one location fix, taken from
// Android's LocationManager. The stand-in has no address lookup, so the address and city are null.
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return null;
    }

    public String getCity() {
        return null;
    }
}
