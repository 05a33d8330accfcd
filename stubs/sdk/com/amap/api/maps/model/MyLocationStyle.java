// Stand-in for the AMap 3D map SDK's MyLocationStyle (only the members the app calls; not the real SDK).
package com.amap.api.maps.model;

public class MyLocationStyle {
	private BitmapDescriptor icon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
