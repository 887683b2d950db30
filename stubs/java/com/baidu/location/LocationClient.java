// Stand-in for Baidu's location client (location service, not available here): hands on to
// android.location. From start() until stop() it reports the last known network fix (else GPS)
// every scan span, with the address from android.location.Geocoder when it has one.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started = false;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			report();
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Only marks the client started, so nothing is reported until requestLocation is called,
	 * unlike Baidu's client, whose start() itself begins locating.
	 */
	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	/** Asks for a fix now; with a scan span of 1000 ms or more it repeats until stop(). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(scan);
		handler.post(scan);
		return 0;
	}

	private void report() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeNone;
		if (manager != null) {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			type = BDLocation.TypeNetWorkLocation;
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = BDLocation.TypeGpsLocation;
			}
		}
		if (fix == null) {
			type = BDLocation.TypeNone;
		}
		BDLocation location = new BDLocation(type, fix, fix == null ? null : addressOf(fix));
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private String addressOf(Location fix) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address address = found.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				sb.append(address.getAddressLine(i));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
