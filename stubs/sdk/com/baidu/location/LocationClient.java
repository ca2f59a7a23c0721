// Stand-in for the Baidu location SDK's LocationClient: hands on to Android's LocationManager.
// start() asks the GPS and network providers for updates on the main looper and also hands the
// last known fix on; every fix reaches each registered BDLocationListener. Coordinates are passed
// on as the platform gives them (no conversion to Baidu's coordinate system).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private final List<LocationListener> requests = new ArrayList<LocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private Location lastFix;
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) {
			this.option = option;
		}
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (manager != null) {
			List<String> present = manager.getAllProviders();
			for (String provider : PROVIDERS) {
				if (!present.contains(provider)) {
					continue;
				}
				LocationListener relay = new Relay();
				try {
					// Only scanSpan is taken from the option, and 0 asks Android for updates as
					// often as it gives them. The Baidu SDK instead locates just once when the
					// span is under 1000 ms. Mode, coorType and needAddress have no effect here.
					manager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f, relay,
							Looper.getMainLooper());
					requests.add(relay);
				} catch (SecurityException e) {
					// no location permission: this provider gives nothing
				} catch (IllegalArgumentException e) {
					// provider went away
				}
			}
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		for (LocationListener relay : requests) {
			manager.removeUpdates(relay);
		}
		requests.clear();
	}

	/** Hands the newest known fix on again; 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		final Location fix = lastFix != null ? lastFix : lastKnown();
		if (fix != null) {
			handler.post(new Runnable() {
				public void run() {
					deliver(fix);
				}
			});
		}
		// Never 2 (no listener) or 6 (asked too soon), which the Baidu SDK can return.
		return 0;
	}

	private Location lastKnown() {
		if (manager == null) {
			return null;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			try {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			} catch (IllegalArgumentException e) {
				// provider not present
			}
		}
		return best;
	}

	private void deliver(Location fix) {
		if (!started) {
			return;
		}
		for (BDLocationListener listener : listeners) {
			listener.onReceiveLocation(new BDLocation(fix));
		}
	}

	private class Relay implements LocationListener {
		public void onLocationChanged(Location location) {
			lastFix = location;
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	}
}
