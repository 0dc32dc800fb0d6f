// Stand-in for the Baidu location SDK (LocSDK), which is not served: the options given to
// LocationClient. Only setOpenGps changes what the stand-in does; it reports Android's own
// coordinates (no "bd09ll" conversion), once per start() (no scan span) and no address.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }
}
