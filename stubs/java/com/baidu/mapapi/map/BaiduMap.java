// Stand-in for the Baidu map SDK: keeps the markers, the map status (target, zoom) and the
// location layer of a stand-in MapView, lays their views out in Web Mercator around the target,
// and calls the marker click listener when a marker view is tapped.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final ViewGroup view;
    private final List<Marker> markers = new ArrayList<>();
    private final ImageView locationDot;
    private LatLng target = new LatLng(39.914935, 116.403119);
    private float zoom = 12;
    private boolean myLocationEnabled;
    private MyLocationData myLocation;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(ViewGroup view) {
        this.view = view;
        Bitmap dot = Bitmap.createBitmap(28, 28, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF2F80ED);
        new Canvas(dot).drawCircle(14, 14, 12, paint);
        locationDot = new ImageView(view.getContext());
        locationDot.setImageBitmap(dot);
        locationDot.setVisibility(View.GONE);
        view.addView(locationDot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.status.target != null) {
            target = update.status.target;
        }
        if (!Float.isNaN(update.status.zoom)) {
            zoom = update.status.zoom;
        }
        view.requestLayout();
    }

    /** The stand-in has no animation: the status is set at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showLocation();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocation = data;
        showLocation();
    }

    public Overlay addOverlay(OverlayOptions options) {
        final Marker marker = new Marker(view.getContext(), (MarkerOptions) options);
        marker.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(marker.icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void showLocation() {
        locationDot.setVisibility(myLocationEnabled && myLocation != null ? View.VISIBLE : View.GONE);
        view.requestLayout();
    }

    /** Lays marker icons out anchored at their bottom centre, and the location dot at its centre. */
    void place(int width, int height) {
        for (Marker marker : markers) {
            int[] p = toView(marker.position, width, height);
            int w = marker.icon.getMeasuredWidth(), h = marker.icon.getMeasuredHeight();
            marker.icon.layout(p[0] - w / 2, p[1] - h, p[0] - w / 2 + w, p[1]);
        }
        if (myLocation != null) {
            // Accuracy and direction are not drawn here, unlike the Baidu location layer, which
            // can show an accuracy circle and a heading.
            int[] p = toView(new LatLng(myLocation.latitude, myLocation.longitude), width, height);
            int w = locationDot.getMeasuredWidth(), h = locationDot.getMeasuredHeight();
            locationDot.layout(p[0] - w / 2, p[1] - h / 2, p[0] - w / 2 + w, p[1] - h / 2 + h);
        }
    }

    private int[] toView(LatLng p, int width, int height) {
        double scale = 256 * Math.pow(2, zoom);
        return new int[]{width / 2 + (int) Math.round((p.longitude - target.longitude) / 360 * scale),
                height / 2 + (int) Math.round((mercatorY(p.latitude) - mercatorY(target.latitude)) * scale)};
    }

    private static double mercatorY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return -Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
