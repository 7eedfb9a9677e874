// Stand-in for the Baidu location SDK (device stand-in, see LocationClient).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
