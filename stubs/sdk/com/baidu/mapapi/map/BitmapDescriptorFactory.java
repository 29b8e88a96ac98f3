// Stand-in for the map SDK's BitmapDescriptorFactory: makes marker images from drawable
// resources (only the resource id is kept; the stand-in map draws nothing).
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		// The SDK decodes the drawable's image here; this stub stores only the resource id.
		return new BitmapDescriptor(resourceId);
	}
}
