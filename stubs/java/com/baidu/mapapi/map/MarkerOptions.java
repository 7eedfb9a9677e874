// Stand-in for the Baidu map SDK: what a new marker looks like and where it stands.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Markers are stacked in the order they are added. */
    public MarkerOptions zIndex(int zIndex) {
        return this;
    }

    /** The stand-in map cannot be dragged on. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
