// Stand-in for the Baidu location SDK (device stand-in). It reports the position given by the
// system properties stub.latitude, stub.longitude and stub.accuracy (metres; defaults: central
// Beijing, 30) to its listeners on the main thread, once or every scan span, until stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (option.scanSpan < 1000) {
                started = false;
            }
            BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("stub.latitude", "39.908692")),
                    Double.parseDouble(System.getProperty("stub.longitude", "116.397477")),
                    Float.parseFloat(System.getProperty("stub.accuracy", "30")));
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // A listener may have stopped the client.
            if (started) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
