// Stand-in for the AMap search SDK's GeocodeSearch (not the real SDK): reverse geocoding through one android.location.Geocoder per application (getGeocoder, which a test sets through Robolectric's shadow), answered on the main looper (rCode 0; 27 when the Geocoder fails).
package com.amap.api.services.geocoder;

import java.io.IOException;
import java.util.List;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private static Context geocoderContext;
	private static Geocoder geocoder;

	private final Context context;
	private OnGeocodeSearchListener listener;

	public static synchronized Geocoder getGeocoder(Context context) {
		if (geocoder == null || geocoderContext != context.getApplicationContext()) {
			geocoderContext = context.getApplicationContext();
			geocoder = new Geocoder(geocoderContext);
		}
		return geocoder;
	}

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int rCode = 0;
				try {
					List<Address> addresses = getGeocoder(context).getFromLocation(
							query.point.getLatitude(), query.point.getLongitude(), 10);
					result = new RegeocodeResult(addresses == null || addresses.isEmpty()
							? null : new RegeocodeAddress(addresses, query.point));
				} catch (IOException e) {
					rCode = 27;
				}
				if (listener != null) {
					listener.onRegeocodeSearched(result, rCode);
				}
			}
		});
	}
}
