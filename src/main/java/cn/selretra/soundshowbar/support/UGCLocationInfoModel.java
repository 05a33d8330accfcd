/*
 * This plain holder has getters only for province, city and area, while location and the
 * coordinates are only set here.
 */
package cn.selretra.soundshowbar.support;

/**
 * 用户选择的位置：地点名、省、市、区，经纬度为度数乘以1E08
 */
public class UGCLocationInfoModel {
	private String location;
	private String province;
	private String city;
	private String area;
	/**
	 * A long is used because scaled degrees overflow an int: 116.4 degrees times 1E08 is about
	 * 1.16E10.
	 */
	private long longtitude;
	private long latitude;

	public void setLocation(String location) {
		this.location = location;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setLongtitude(long longtitude) {
		this.longtitude = longtitude;
	}

	public void setLatitude(long latitude) {
		this.latitude = latitude;
	}
}
