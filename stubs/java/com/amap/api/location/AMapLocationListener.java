// Stand-in for the AMap location SDK (device stand-in, see AMapLocationClient).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
