// Stand-in for the map SDK's map view (com.baidu.mapapi.map.MapView): a plain view that holds
// the BaiduMap stand-in. It draws no tiles; the map's overlays and status are logged and kept
// by BaiduMap (hook for tests: getMap()).
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in has no built-in zoom buttons to show or hide. */
	public void showZoomControls(boolean show) {
	}

	/** Nothing renders, so the lifecycle calls have nothing to pause, resume or free. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
