/*
 * Builds the shared client lazily and returns the same instance on later calls.
 */
package cn.selretra.soundshowbar.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

import android.content.Context;

/**
 * One thread-safe client shared by the synchronous requests of HttpUtils.
 */
public class CustomHttpClient {

	private static HttpClient sHttpClient;

	/**
	 * Because the method is synchronized, concurrent first calls build only one client. The
	 * context is used only on that first call, so the connect timeout is fixed then: 5 s on wifi
	 * and 6 s otherwise. There is a 60 s socket timeout and a 20-connection pool.
	 */
	public static synchronized HttpClient getHttpClient(Context context) {
		if (sHttpClient == null) {
			int connectTimeout = NetworkHelper.isWifiAvailable(context) ? 5000 : 6000;
			RequestConfig config = RequestConfig.custom().setConnectTimeout(connectTimeout).setSocketTimeout(60000).build();
			sHttpClient = HttpClients.custom().setDefaultRequestConfig(config).setMaxConnTotal(20).build();
		}
		return sHttpClient;
	}
}
