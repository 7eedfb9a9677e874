// Stand-in for the AMap map SDK: a marker of the stand-in AMap, shown as an icon view with an
// info window (title and snippet) above it. getIconView/getInfoView exist for the stand-in AMap.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Marker {
    private final ImageView icon;
    private final TextView info;
    private LatLng position;
    private final String title;
    private String snippet;
    private Object object;

    public Marker(Context context, MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = new ImageView(context);
        icon.setImageBitmap((options.icon != null ? options.icon : BitmapDescriptorFactory.defaultMarker(0)).bitmap);
        info = new TextView(context);
        info.setBackgroundColor(Color.WHITE);
        info.setTextColor(Color.BLACK);
        info.setPadding(12, 8, 12, 8);
        info.setVisibility(View.GONE);
        showText();
    }

    public View getIconView() {
        return icon;
    }

    public TextView getInfoView() {
        return info;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        icon.requestLayout();
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        showText();
    }

    public void showInfoWindow() {
        info.setVisibility(View.VISIBLE);
        info.bringToFront();
    }

    public void hideInfoWindow() {
        info.setVisibility(View.GONE);
    }

    public boolean isInfoWindowShown() {
        return info.getVisibility() == View.VISIBLE;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    private void showText() {
        info.setText(TextUtils.isEmpty(snippet) ? title : TextUtils.isEmpty(title) ? snippet : title + "\n" + snippet);
    }
}
