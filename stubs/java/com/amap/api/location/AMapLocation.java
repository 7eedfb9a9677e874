// Stand-in for the AMap location SDK: a fix reported by the stand-in AMapLocationClient.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String address;
    private final String city;
    private final String cityCode;

    AMapLocation(double latitude, double longitude, String address, String city, String cityCode) {
        super("lbs");
        setLatitude(latitude);
        setLongitude(longitude);
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }

    /** 0 = success; the stand-in only reports successful fixes. */
    public int getErrorCode() {
        return 0;
    }

    public String getErrorInfo() {
        return "success";
    }

    public String getLocationDetail() {
        return "";
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }
}
