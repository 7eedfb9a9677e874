// Stand-in for the AMap map SDK: the stand-in map draws no controls, so there is nothing to switch.
package com.amap.api.maps;

public class UiSettings {
    /**
     * Ignored in this stub, unlike the SDK, where it shows or hides the map's zoom buttons.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
