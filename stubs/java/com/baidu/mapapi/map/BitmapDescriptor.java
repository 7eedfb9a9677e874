// Stand-in for the Baidu map SDK: a marker icon, kept as a resource id until a view shows it.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
