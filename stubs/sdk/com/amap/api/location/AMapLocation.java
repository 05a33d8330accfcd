// Stand-in for the AMap location SDK's AMapLocation (not the real SDK): an android.location.Location with the address parts of android.location.Address.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {
	private final Address address;

	public AMapLocation(Location location, Address address) {
		super(location);
		this.address = address != null ? address : new Address(null);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException();
	}

	public String getProvince() {
		return address.getAdminArea();
	}

	public String getCity() {
		return address.getLocality();
	}

	public String getDistrict() {
		return address.getSubLocality();
	}

	public String getStreet() {
		return address.getThoroughfare();
	}

	public String getPoiName() {
		return address.getFeatureName();
	}

	public String getPoiId() {
		return null;
	}
}
