// Stand-in for the Baidu map SDK: a plain FrameLayout that shows the markers and the location dot
// of its BaiduMap as child views, placed by the map status (no tiles are drawn). Lifecycle calls
// have nothing to do.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private BaiduMap map;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFEAE6DC);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEAE6DC);
    }

    public BaiduMap getMap() {
        if (map == null) {
            map = new BaiduMap(this);
        }
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (map != null) {
            map.place(getWidth(), getHeight());
        }
    }
}
