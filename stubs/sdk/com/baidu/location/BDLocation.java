// Stand-in for the location SDK's position fix (com.baidu.location.BDLocation): latitude and
// longitude in degrees, in the coordinate type the LocationClientOption asked for.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
