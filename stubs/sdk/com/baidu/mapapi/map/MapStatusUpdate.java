// Stand-in for the map SDK's MapStatusUpdate: a change to the map status, either a whole new
// status or a new zoom level that keeps the current centre (see MapStatusUpdateFactory).
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	private final MapStatus status;
	private final float zoom;

	MapStatusUpdate(MapStatus status, float zoom) {
		this.status = status;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		return status != null ? status : new MapStatus(current.target, zoom);
	}
}
