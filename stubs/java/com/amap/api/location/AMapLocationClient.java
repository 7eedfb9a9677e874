// Stand-in for the AMap location SDK (device stand-in). It reports the position given by the
// system properties stub.latitude, stub.longitude, stub.address, stub.city and stub.citycode
// (defaults: central Beijing) to its listener on the main thread, once or every interval as the
// option asks, until stopLocation() or onDestroy().
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            boolean once = option.onceLocation || option.onceLocationLatest;
            if (once) {
                started = false;
            }
            if (listener != null) {
                listener.onLocationChanged(fix());
            }
            // The listener may have stopped the client.
            if (started) {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation fix() {
        double lat = Double.parseDouble(System.getProperty("stub.latitude", "39.908692"));
        double lon = Double.parseDouble(System.getProperty("stub.longitude", "116.397477"));
        if (!option.needAddress) {
            return new AMapLocation(lat, lon, "", "", "");
        }
        return new AMapLocation(lat, lon, System.getProperty("stub.address", "北京市东城区东长安街"),
                System.getProperty("stub.city", "北京市"), System.getProperty("stub.citycode", "010"));
    }
}
