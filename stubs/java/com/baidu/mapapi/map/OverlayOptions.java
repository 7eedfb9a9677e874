// Stand-in for the Baidu map SDK: options of something drawn over the map (markers only here).
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
