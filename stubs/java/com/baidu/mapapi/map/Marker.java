// Stand-in for the Baidu map SDK: a marker of the stand-in BaiduMap, shown as an icon view whose
// content description is the marker's title.
package com.baidu.mapapi.map;

import android.content.Context;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    final ImageView icon;
    final LatLng position;

    Marker(Context context, MarkerOptions options) {
        position = options.position;
        icon = new ImageView(context);
        icon.setImageResource(options.icon.resourceId);
    }

    public void setTitle(String title) {
        icon.setContentDescription(title);
    }
}
