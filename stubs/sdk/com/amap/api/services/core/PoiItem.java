// Stand-in for the AMap search SDK's PoiItem (only the members the app calls, Parcelable for the Intent extra; not the real SDK).
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

public class PoiItem implements Parcelable {
	private final String id;
	private final LatLonPoint latLonPoint;
	private final String title;
	private final String snippet;
	private String provinceName;
	private String cityName;
	private String direction;

	public PoiItem(String id, LatLonPoint latLonPoint, String title, String snippet) {
		this.id = id;
		this.latLonPoint = latLonPoint;
		this.title = title;
		this.snippet = snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}

	public String getTitle() {
		return title;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel carries only these eight values, which CREATOR reads back in the same order;
		// the SDK's PoiItem holds and parcels more, such as its phone number and type.
		dest.writeString(id);
		dest.writeDouble(latLonPoint.getLatitude());
		dest.writeDouble(latLonPoint.getLongitude());
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeString(provinceName);
		dest.writeString(cityName);
		dest.writeString(direction);
	}

	public static final Creator<PoiItem> CREATOR = new Creator<PoiItem>() {
		@Override
		public PoiItem createFromParcel(Parcel source) {
			PoiItem item = new PoiItem(source.readString(),
					new LatLonPoint(source.readDouble(), source.readDouble()),
					source.readString(), source.readString());
			item.provinceName = source.readString();
			item.cityName = source.readString();
			item.direction = source.readString();
			return item;
		}

		@Override
		public PoiItem[] newArray(int size) {
			return new PoiItem[size];
		}
	};
}
