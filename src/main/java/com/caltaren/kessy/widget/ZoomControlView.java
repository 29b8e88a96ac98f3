/*
 * Adds zoom-in, zoom-out and locate buttons on top of a Baidu map and turns their clicks into map
 * status changes. Before any click or refresh, the host must supply the map objects through
 * setMapView and setBaiMap, and the target point through setDesLatLng. setNocar picks the marker
 * icon that the locate button drops. The host is expected to call refreshZoomButtonStatus when the
 * zoom changes, so the zoom buttons are disabled at the map's limits.
 */
package com.caltaren.kessy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.caltaren.kessy.R;

/**
 * Zoom in / zoom out / locate buttons for a Baidu map, inflated from zoom_controls_layout.
 */
public class ZoomControlView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Only checked for null in onClick and used in refreshZoomButtonStatus to read the zoom
	 * bounds; the map itself is driven through baiduMap.
	 */
	private MapView mapView;

	private int maxZoomLevel;
	private int minZoomLevel;
	private MapStatus mapStatus;
	private LatLng desLatLng;
	private BaiduMap baiduMap;
	private MapStatusUpdate mMapStatusUpdate;

	private Button mButtonZoomin;
	private Button mButtonZoomout;
	private Button map_btn_zoom_location;
	/**
	 * Chooses the locate marker: false, the default, gives the car icon and true gives the person
	 * icon.
	 */
	private boolean noCar = false;

	public ZoomControlView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public ZoomControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The layout is inflated with no parent and then added as this view's only child, so the
		// root's XML layout params are not applied.
		View instance = LayoutInflater
				.from(getContext())
				.inflate(R.layout.zoom_controls_layout, null);
		mButtonZoomin = (Button) instance.findViewById(R.id.map_btn_zoom_in);
		mButtonZoomout = (Button) instance.findViewById(R.id.map_btn_zoom_out);
		map_btn_zoom_location = (Button) instance.findViewById(R.id.map_btn_zoom_location);
		mButtonZoomin.setOnClickListener(this);
		mButtonZoomout.setOnClickListener(this);
		map_btn_zoom_location.setOnClickListener(this);
		addView(instance);
	}

	@Override
	public void onClick(View v) {
		// Reads the live status first, so each button works from the current zoom; setBaiMap must
		// already have been called for this line.
		mapStatus = baiduMap.getMapStatus();
		if (mapView == null)
			throw new NullPointerException(
					"you can call setMapView(MapView mapView) at first");
		switch (v.getId()) {
			case R.id.map_btn_zoom_in:
				// Steps one level from the current fractional zoom, for example 12.5 becomes 13.5.
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom + 1));
				break;
			case R.id.map_btn_zoom_out:
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mapStatus.zoom - 1));
				break;
			case R.id.map_btn_zoom_location:
				baiduMap.setTrafficEnabled(true);
				// Moves the centre to desLatLng but keeps the current zoom; desLatLng must be set
				// before the locate button is pressed.
				MapStatus mMapStatus = new MapStatus.Builder().target(desLatLng).zoom(mapStatus.zoom).build();
				mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
				baiduMap.setMapStatus(mMapStatusUpdate);
				if (noCar == true) {
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.map_person_icon);
					OverlayOptions option = new MarkerOptions()
							.position(desLatLng)
							.icon(bitmap);
					// Each press adds another marker at desLatLng.
					baiduMap.addOverlay(option);
				} else {
					BitmapDescriptor bitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.map_car_icon);
					OverlayOptions option = new MarkerOptions()
							.position(desLatLng)
							.icon(bitmap);
					baiduMap.addOverlay(option);
				}
				break;
			default:
				break;
		}
	}
	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}
	public void setBaiMap(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}
	public void setDesLatLng(LatLng desLatLng) {
		this.desLatLng = desLatLng;
	}
	public void setNocar(boolean noCar) {
		this.noCar = noCar;
	}
	/**
	 * Takes the zoom as an int and compares it with the map's bounds, truncated to int.
	 */
	public void refreshZoomButtonStatus(int zoom) {
		if (mapView == null)
			throw new NullPointerException(
					"you can call setMapView(MapView mapView) at first");
		// 缩放范围取自地图本身
		maxZoomLevel = (int) mapView.getMap().getMaxZoomLevel();
		minZoomLevel = (int) mapView.getMap().getMinZoomLevel();
		// With bounds 3 and 21, a zoom of 10 enables both buttons, 3 disables zoom-out and 21
		// disables zoom-in. A value outside the bounds leaves the buttons unchanged.
		if (zoom > minZoomLevel && zoom < maxZoomLevel) {
			if (!mButtonZoomout.isEnabled())
				mButtonZoomout.setEnabled(true);
			if (!mButtonZoomin.isEnabled())
				mButtonZoomin.setEnabled(true);
		} else if (zoom == minZoomLevel) {
			mButtonZoomout.setEnabled(false);
		} else if (zoom == maxZoomLevel) {
			mButtonZoomin.setEnabled(false);
		}
	}
}
