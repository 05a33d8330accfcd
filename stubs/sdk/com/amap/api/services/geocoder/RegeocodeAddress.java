// Stand-in for the AMap search SDK's RegeocodeAddress (not the real SDK): the first android.location.Address found, with every address found as a PoiItem.
package com.amap.api.services.geocoder;

import java.util.ArrayList;
import java.util.List;

import android.location.Address;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class RegeocodeAddress {
	private final Address address;
	private final List<PoiItem> pois = new ArrayList<PoiItem>();

	RegeocodeAddress(List<Address> addresses, LatLonPoint point) {
		address = addresses.get(0);
		for (Address each : addresses) {
			LatLonPoint poiPoint = each.hasLatitude() && each.hasLongitude()
					? new LatLonPoint(each.getLatitude(), each.getLongitude())
					: new LatLonPoint(point.getLatitude(), point.getLongitude());
			// Every POI here gets a null id in this stub, unlike AMap, whose POIs carry their own
			// ids.
			pois.add(new PoiItem(null, poiPoint, each.getFeatureName(), each.getThoroughfare()));
		}
	}

	public String getFormatAddress() {
		return address.getAddressLine(0);
	}

	public List<PoiItem> getPois() {
		return pois;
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
}
