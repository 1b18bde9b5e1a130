// Stand-in for the Baidu Map SDK's MapStatusUpdate: a change of map status handed to BaiduMap.animateMapStatus.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
