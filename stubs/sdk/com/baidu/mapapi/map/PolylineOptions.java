// Stand-in for the map SDK's PolylineOptions: a line through points with a width and colour.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private int width;
	private int color;
	private List<LatLng> points;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		// Takes null or fewer than two points; the SDK throws IllegalArgumentException for those.
		this.points = points;
		return this;
	}

	public int getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	@Override
	public String toString() {
		return "Polyline width " + width + " color #" + Integer.toHexString(color) + " points " + points;
	}
}
