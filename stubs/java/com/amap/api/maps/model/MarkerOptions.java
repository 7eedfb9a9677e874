// Stand-in for the AMap map SDK: what a new marker looks like and where it stands.
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** The stand-in map cannot be dragged on. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /** Markers are stacked in the order they are added. */
    public MarkerOptions zIndex(float zIndex) {
        return this;
    }
}
