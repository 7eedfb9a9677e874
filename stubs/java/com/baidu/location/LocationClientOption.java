// Stand-in for the Baidu location SDK: the stand-in LocationClient reads the scan span; GPS and
// the coordinate type have no effect on it (it reports the configured coordinates as they are).
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;

    public void setOpenGps(boolean open) {
    }

    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes; below 1000 the client locates once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
