// Stand-in for the map SDK's map controller (com.baidu.mapapi.map.BaiduMap). Nothing is
// rendered: it keeps the map status (centre and zoom, zoom held within 3..21), the overlays
// added since the last clear() and the traffic-layer switch, and logs each overlay added, each
// clear and each status change with tag "MapStandIn", so a run shows what a real map would draw.
// Hooks for tests: getOverlays(), getMapStatus(), isTrafficEnabled().
package com.baidu.mapapi.map;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	static final String TAG = "MapStandIn";
	static final float DEFAULT_ZOOM = 12;
	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 21;

	/** Callers add and clear overlays from worker threads as well as the main thread. */
	private final List<OverlayOptions> overlays = Collections.synchronizedList(new ArrayList<OverlayOptions>());
	private volatile MapStatus status = new MapStatus(null, DEFAULT_ZOOM);
	private boolean trafficEnabled;

	BaiduMap() {
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus next = update.applyTo(status);
		status = new MapStatus(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
		Log.i(TAG, "map status " + status);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
		Log.i(TAG, "add overlay " + options);
	}

	public void clear() {
		overlays.clear();
		Log.i(TAG, "clear");
	}

	/** A copy of the overlays on the map, oldest first. */
	public List<OverlayOptions> getOverlays() {
		synchronized (overlays) {
			return new ArrayList<OverlayOptions>(overlays);
		}
	}
}
