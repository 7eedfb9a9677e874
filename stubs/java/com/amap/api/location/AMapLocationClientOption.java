// Stand-in for the AMap location SDK: the options the stand-in AMapLocationClient reads
// (interval, once, address); the radio/sensor settings have no effect on it.
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    long interval = 2000;
    boolean onceLocation;
    boolean onceLocationLatest;
    boolean needAddress = true;

    /**
     * Ignored in this stub, unlike the SDK, which uses it to choose HTTP or HTTPS for its network
     * location requests.
     */
    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long timeout) {
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean enable) {
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean scan) {
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }

    /** Milliseconds between fixes when locating repeatedly; the SDK's floor is 1000. */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(1000, interval);
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.onceLocation = once;
        return this;
    }

    /** Waits for the latest fix and then stops, so it is a single fix as well. */
    public AMapLocationClientOption setOnceLocationLatest(boolean latest) {
        this.onceLocationLatest = latest;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean need) {
        this.needAddress = need;
        return this;
    }
}
