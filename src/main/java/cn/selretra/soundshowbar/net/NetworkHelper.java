/*
 * Answers connectivity questions from the currently active network only. Every query looks it up
 * afresh, and each treats a missing service or missing network as not connected.
 */
package cn.selretra.soundshowbar.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This returns null both when the connectivity service is unavailable and when there is no
		// active network, and every caller checks for that.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isMobileAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// The network must be connected and of mobile type, so a wifi connection gives false even
		// if mobile data is also on.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifiAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * "WIFI", the mobile network's subtype name (e.g. "LTE"), or "none".
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected network that is not wifi, including types other than mobile, reports its
		// subtype name here.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getSubtypeName();
	}
}
