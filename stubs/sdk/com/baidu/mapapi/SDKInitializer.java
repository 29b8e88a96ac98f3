// Stand-in for the map SDK's initializer (com.baidu.mapapi.SDKInitializer). The stand-in map
// (com.baidu.mapapi.map.MapView) needs no engine, key check or tiles, so this only logs.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
	public static void initialize(Context context) {
		Log.i("MapStandIn", "SDK initialize " + context.getPackageName());
	}
}
