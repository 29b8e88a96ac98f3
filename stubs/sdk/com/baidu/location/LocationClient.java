// Stand-in for the location SDK's LocationClient (com.baidu.location.LocationClient). The
// position comes from the phone's own LocationManager: the last known fix of the GPS provider
// (when the option opens GPS), else of the network provider. start() reports it to the
// registered listeners on the main looper, then again every scan span until stop(); with no
// known fix nothing is reported. With coorType "bd09ll" the fix is converted to map (BD-09)
// coordinates with CoordinateConverter. Logs with tag "LocationStandIn".
// Hooks for tests: isStarted(); a test sets the fix through the LocationManager
// (e.g. Robolectric's ShadowLocationManager.setLastKnownLocation).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationStandIn";
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			report();
			// Any span above 0 repeats here, whereas the Baidu location SDK treats a span under
			// 1000 ms as a single fix.
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public boolean isStarted() {
		return started;
	}

	private void report() {
		Location fix = null;
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (option.openGps) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
		if (fix == null) {
			Log.i(TAG, "no known position");
			return;
		}
		LatLng position = new LatLng(fix.getLatitude(), fix.getLongitude());
		if ("bd09ll".equals(option.coorType)) {
			position = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(position).convert();
		}
		Log.i(TAG, "position " + position + " from " + fix.getProvider());
		BDLocation location = new BDLocation(position.latitude, position.longitude);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
