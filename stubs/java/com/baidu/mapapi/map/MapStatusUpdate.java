// Stand-in for the Baidu map SDK: a change of the camera state for BaiduMap.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
