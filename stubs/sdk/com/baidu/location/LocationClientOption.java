// Stand-in for the location SDK's LocationClientOption: the settings LocationClient follows
// (GPS on or off, coordinate type of the reported fixes, interval between reports in ms).
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		/** GPS and network together */
		Hight_Accuracy
	}

	boolean openGps;
	String coorType;
	int scanSpan;
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	boolean isNeedAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** "bd09ll" gives map (BD-09) coordinates; any other type gives the phone's own WGS-84 ones. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** A span of 0 or less reports once on start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	/** Kept only: the stand-in has no address lookup, so fixes carry no address. */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
