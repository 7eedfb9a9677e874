// Stand-in for the AMap map SDK: keeps the markers and the camera (target, zoom) of a stand-in
// MapView, lays the marker views out in Web Mercator around the camera target, and calls the
// marker and info-window listeners when their views are tapped.
package com.amap.api.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final ViewGroup view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;

    AMap(ViewGroup view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(view.getContext(), options);
        marker.getIconView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unless the listener consumes the tap, the map centres on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCamera(new CameraUpdate(marker.getPosition(), zoom));
                }
            }
        });
        marker.getInfoView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(marker.getIconView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(marker.getInfoView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.requestLayout();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Removes every marker. */
    public void clear() {
        for (Marker marker : markers) {
            view.removeView(marker.getIconView());
            view.removeView(marker.getInfoView());
        }
        markers.clear();
    }

    /** Lays each marker's icon (anchored at its bottom centre) and info window out in the view. */
    void place(int width, int height) {
        double scale = 256 * Math.pow(2, zoom);
        for (Marker marker : markers) {
            View icon = marker.getIconView();
            View info = marker.getInfoView();
            LatLng p = marker.getPosition();
            if (p == null) {
                icon.layout(0, 0, 0, 0);
                info.layout(0, 0, 0, 0);
                continue;
            }
            int x = width / 2 + (int) Math.round((p.longitude - target.longitude) / 360 * scale);
            int y = height / 2 + (int) Math.round((mercatorY(p.latitude) - mercatorY(target.latitude)) * scale);
            int iw = icon.getMeasuredWidth(), ih = icon.getMeasuredHeight();
            int w = info.getMeasuredWidth(), h = info.getMeasuredHeight();
            icon.layout(x - iw / 2, y - ih, x - iw / 2 + iw, y);
            info.layout(x - w / 2, y - ih - h, x - w / 2 + w, y - ih);
        }
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return -Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
