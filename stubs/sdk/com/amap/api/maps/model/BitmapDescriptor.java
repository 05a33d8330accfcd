// Stand-in for the AMap 3D map SDK's BitmapDescriptor (only the members the app calls; not the real SDK).
package com.amap.api.maps.model;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
