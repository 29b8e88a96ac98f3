// Stand-in for the location SDK's listener (com.baidu.location.BDLocationListener): receives
// each position LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
