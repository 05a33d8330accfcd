// Stand-in for the AMap location SDK's location error (only the members the app calls; not the real SDK).
package com.amap.api.location;

public class AMapLocException {
	public int getErrorCode() {
		return 0;
	}
}
