// Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (only the members the app calls; not the real SDK).
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
