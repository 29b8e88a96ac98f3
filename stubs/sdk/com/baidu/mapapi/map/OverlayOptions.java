// Stand-in for the map SDK's OverlayOptions: the description of one thing drawn on the map
// (see MarkerOptions, PolylineOptions), handed to BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
