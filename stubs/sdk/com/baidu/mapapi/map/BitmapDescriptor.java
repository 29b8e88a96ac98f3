// Stand-in for the map SDK's marker image (com.baidu.mapapi.map.BitmapDescriptor): keeps the
// drawable resource id the image comes from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}

	@Override
	public String toString() {
		return "res 0x" + Integer.toHexString(resourceId);
	}
}
