// Stand-in for the Baidu Map SDK's Overlay: something placed on a BaiduMap that can be removed again.
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
