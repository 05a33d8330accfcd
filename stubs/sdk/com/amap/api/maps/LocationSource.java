// Stand-in for the AMap 3D map SDK's LocationSource (only the members the app calls; not the real SDK).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
