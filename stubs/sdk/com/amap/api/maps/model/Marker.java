// Stand-in for the AMap 3D map SDK's Marker (only the members the app calls; not the real SDK).
package com.amap.api.maps.model;

public class Marker {
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
	}

	public void setSnippet(String snippet) {
		options.snippet = snippet;
	}
}
