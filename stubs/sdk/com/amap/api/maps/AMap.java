// Stand-in for the AMap 3D map SDK's AMap (not the real SDK): keeps the camera, markers and my-location fix; enabling my-location activates the location source.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

public class AMap {
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private Location myLocation;
	private CameraUpdate camera;
	private final List<Marker> markers = new ArrayList<Marker>();

	AMap() {
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (locationSource == null) {
			return;
		}
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}
}
