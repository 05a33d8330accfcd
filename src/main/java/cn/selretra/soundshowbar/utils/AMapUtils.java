/*
 * Holds static helpers that convert AMap search types to map types.
 */
package cn.selretra.soundshowbar.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 高德地图坐标转换
 */
public class AMapUtils {

	/**
	 * 把搜索用的LatLonPoint转换为地图用的LatLng
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		// Latitude comes first in both types. A null point throws NullPointerException.
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
}
