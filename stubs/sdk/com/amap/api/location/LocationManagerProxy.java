// Stand-in for the AMap location SDK's LocationManagerProxy (not the real SDK): fixes come from Android's LocationManager (network provider; last known fix first), with the address from GeocodeSearch.getGeocoder; minTime -1 asks for one fix.
package com.amap.api.location;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.geocoder.GeocodeSearch;

/**
 * The provider argument is ignored in this stub, which always asks Android's network provider,
 * unlike AMap, where the provider chooses the location source.
 */
public class LocationManagerProxy {
	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		final boolean once = minTime < 0;
		final LocationListener relay = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (relays.get(listener) != this) {
					return;
				}
				if (once) {
					removeUpdates(listener);
				}
				listener.onLocationChanged(new AMapLocation(location, addressOf(location)));
			}
		};
		relays.put(listener, relay);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, Math.max(minTime, 0), minDistance, relay, Looper.getMainLooper());
		final Location last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (last != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					relay.onLocationChanged(last);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			locationManager.removeUpdates(relay);
		}
	}

	public void destory() {
		for (LocationListener relay : relays.values()) {
			locationManager.removeUpdates(relay);
		}
		relays.clear();
	}

	private Address addressOf(Location location) {
		try {
			List<Address> addresses = GeocodeSearch.getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
