package cn.selretra.soundshowbar.utils;

import android.content.Context;

import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.NetworkException;
import cn.selretra.soundshowbar.exception.NetworkTimeoutException;
import cn.selretra.soundshowbar.exception.ServerNotResponseException;
import cn.selretra.soundshowbar.net.CustomHttpClient;
import cn.selretra.soundshowbar.net.NetworkHelper;

import com.loopj.android.http.AsyncHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HTTP辅助类, 提供相关操作HTTP函数
 */
public final class HttpUtils {
	public static final String HTTP_METHOD_GET = "GET";
	public static final String HTTP_METHOD_POST = "POST";
	/**
	 * Set lazily by getAsyncHttpClient and read or written only inside that synchronized method.
	 */
	private static AsyncHttpClient sCustomHttpClient;
	/**
	 * Set lazily by getFileAsyncHttpClient and read or written only inside that synchronized
	 * method.
	 */
	private static AsyncHttpClient sCustonFileHttpClient;

	/**
	 * 禁止外部初始化本类
	 */
	private HttpUtils() {

	}

	/**
	 * 检查当前数据网络是否可用
	 * 
	 * @param context
	 *            上下文环境
	 * @return true: 网络可用 false：网络不可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		return NetworkHelper.isNetworkAvailable(context);
	}

	/**
	 * 检查当前手机网络是否可用
	 * 
	 * @param context
	 *            上下文环境
	 * @return true: 手机网络可用 false：手机网络不可用
	 */
	public static boolean isMobileAvailable(Context context) {
		return NetworkHelper.isMobileAvailable(context);
	}

	/**
	 * 检查当前WIFI网络是否可用
	 * 
	 * @param context
	 *            上下文环境
	 * @return true: WIFI网络可用 false：WIFI网络不可用
	 */
	public static boolean isWifiAvailable(Context context) {
		return NetworkHelper.isWifiAvailable(context);
	}

	/**
	 * 生成用户UserAgent, 包含应用版本、品牌、型号、系统版本及网络类型
	 * 
	 * @param context
	 *            上下文环境
	 * @return 用户UserAgent
	 */
	public static String genUserAgent(Context context) {
		// Resulting shape: "SoundshowBar For Android <version>(<brand>;<model>;<OS version>;<OS
		// display>;<network>;android)". There is no space before "(". Fields are inserted as
		// returned, so a ";" inside one would shift the apparent fields.
		StringBuffer sbUserAgent = new StringBuffer();
		sbUserAgent.append("SoundshowBar For Android");
		sbUserAgent.append(" ");
		sbUserAgent.append(SystemInfoUtils.getAppVersionName(context));
		sbUserAgent.append("(");
		sbUserAgent.append(SystemInfoUtils.getBrandName());
		sbUserAgent.append(";");
		sbUserAgent.append(SystemInfoUtils.getModelName());
		sbUserAgent.append(";");
		sbUserAgent.append(SystemInfoUtils.getOSVersionName());
		sbUserAgent.append(";");
		sbUserAgent.append(SystemInfoUtils.getOSVersionDisplayName());
		sbUserAgent.append(";");
		sbUserAgent.append(NetworkHelper.getNetworkType(context));
		sbUserAgent.append(";");
		sbUserAgent.append("android");
		sbUserAgent.append(")");

		return sbUserAgent.toString();
	}

	/**
	 * 使用GET方法, 请求某一个服务器的HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @param strCookie
	 *            用户请求 Cookie
	 * @return HTTP Response内容 {@link HttpEntity}
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	private static HttpEntity get(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		HttpEntity httpEntity = null;
		try {
			StringBuffer sbUrl = new StringBuffer();
			sbUrl.append(strUrl);
			// With a null or empty list no "?" is added, so strUrl is requested unchanged. Pairs
			// are form-encoded in UTF-8; for example name "a b" with value "x&y" becomes
			// "a+b=x%26y".
			if (listNameValuePairs != null && listNameValuePairs.size() > 0) {
				String strParam = URLEncodedUtils.format(listNameValuePairs,
						HTTP.UTF_8);
				sbUrl.append("?");
				sbUrl.append(strParam);
			}

			HttpClient httpClient = CustomHttpClient.getHttpClient(context);
			// With no client from CustomHttpClient the request is never sent, and callers get null
			// instead of an exception.
			if (httpClient == null) {
				return null;
			}

			HttpGet httpGet = new HttpGet(sbUrl.toString());
			if (!StringUtils.isNull(strCookie)) {
				Header cookieHeader = new BasicHeader("Cookie",
						strCookie);
				httpGet.setHeader(cookieHeader);
			}

			// The User-Agent is rebuilt for every request, so its network-type field reflects the
			// connection at call time.
			HttpParams httpParams = httpGet.getParams();
			HttpProtocolParams
					.setUserAgent(httpParams, genUserAgent(context));
			httpGet.setParams(httpParams);

			HttpResponse httpResponse = httpClient.execute(httpGet);
			StatusLine statusLine = httpResponse.getStatusLine();
			// A response with no status line yields null, and the public wrappers return that null
			// as is.
			if (statusLine == null) {
				return null;
			}

			int iStatusCode = statusLine.getStatusCode();
			if (iStatusCode == 200) {
				httpEntity = httpResponse.getEntity();
			} else if (iStatusCode == 301 || iStatusCode == 302) {
				Header[] headers = httpResponse.getHeaders("Location");
				if (headers != null && headers.length > 0) {
					// The HttpGet constructor parses its argument as a URI and rejects a raw space
					// with IllegalArgumentException, so spaces in the Location value are escaped
					// first. Only spaces are handled; the rest of the value is used as sent.
					String strRedirectUrl = headers[0].getValue().replace(" ",
							"%20");
					// The same parameter list is passed on, so it is appended to the Location
					// value again.
					httpEntity = get(context, strRedirectUrl,
							listNameValuePairs, strCookie);
				}
			} else {
				EntityUtils.consume(httpResponse.getEntity());
				throw new BusinessException("服务器错误，Http Status："
						+ iStatusCode);
			}
		} catch (ClientProtocolException e) {
			throw new NetworkException("服务器与客户端的网络协议不兼容", e);
		} catch (ConnectionPoolTimeoutException e) {
			throw new NetworkException("客户端连接池异常", e);
		} catch (ConnectTimeoutException e) {
			throw new NetworkTimeoutException("请求服务器超时", e);
		} catch (SocketTimeoutException e) {
			throw new NetworkTimeoutException("服务器响应超时", e);
		} catch (NoHttpResponseException e) {
			throw new ServerNotResponseException("服务器无响应", e);
		} catch (IOException e) {
			throw new NetworkException("其他网络异常", e);
		}

		return httpEntity;
	}

	/**
	 * 使用GET方法, 请求并返回String类型HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @param strCookie
	 *            用户请求 Cookie
	 * @return 返回的string类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static String getForString(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		// A null context or URL is logged and answered with null, not an exception. The
		// array-based overloads throw BusinessException for a null context instead.
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}
		
		if(strUrl == null) {
			LogUtils.e(context, "参数strUrl不能为空", null);
			return null;
		}
		
		HttpEntity httpEntity = get(context, strUrl, listNameValuePairs,
				strCookie);
		String result = null;
		if (httpEntity != null) {
			try {
				// A read or parse failure is logged and leaves result null, so null covers both
				// "no entity" and "unreadable entity". The finally block consumes the entity so
				// the connection is released whether or not reading succeeded.
				result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} catch (ParseException e) {
				LogUtils.e(context, "解析HttpEntity异常", e);
			} catch (IOException e) {
				LogUtils.e(context, "输出HttpEntity内容异常", e);
			} finally {
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					LogUtils.e(context, "释放HTTP连接异常", e);
				}
			}
		}
		return result;
	}

	/**
	 * 使用GET方法, 请求并返回String类型HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @return 返回的string类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static String getForString(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		// Sends the request without a Cookie header.
		return getForString(context, strUrl, listNameValuePairs, null);
	}

	/**
	 * 使用GET方法, 请求并返回byte类型HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @param strCookie
	 *            请求参数, 用户Cookie
	 * @return 返回byte类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static byte[] getForBytes(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}
		
		if(strUrl == null) {
			LogUtils.e(context, "参数strUrl不能为空", null);
			return null;
		}
		
		HttpEntity httpEntity = get(context, strUrl, listNameValuePairs,
				strCookie);
		byte[] bytes = null;
		if (httpEntity != null) {
			try {
				// A read failure is logged and gives null. The finally block consumes the entity
				// in every case so the connection is released.
				bytes = EntityUtils.toByteArray(httpEntity);
			} catch (IOException e) {
				LogUtils.e(context, "输出HttpEntity内容异常", e);
			} finally {
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					LogUtils.e(context, "释放HTTP连接异常", e);
				}
			}
		}

		return bytes;
	}

	/**
	 * 使用GET方法, 请求并返回byte类型HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @return 返回byte类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static byte[] getForBytes(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		return getForBytes(context, strUrl, listNameValuePairs, null);
	}

	/**
	 * 使用POST方法，提交HTTP表单到服务器
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @param strCookie
	 *            请求参数, 用户Cookie
	 * @return 服务器响应的HTTP实体
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	private static HttpEntity postForm(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		HttpEntity httpEntity = null;
		try {
			HttpClient httpClient = CustomHttpClient.getHttpClient(context);
			if (httpClient == null) {
				return null;
			}

			HttpPost httpPost = new HttpPost(strUrl);
			if (!StringUtils.isNull(strCookie)) {
				Header cookieHeader = new BasicHeader("Cookie",
						strCookie);
				httpPost.setHeader(cookieHeader);
			}

			HttpParams httpParams = httpPost.getParams();
			HttpProtocolParams
					.setUserAgent(httpParams, genUserAgent(context));
			httpPost.setParams(httpParams);

			// With a null or empty list the POST is sent without a body.
			if (listNameValuePairs != null && listNameValuePairs.size() > 0) {
				UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(
						listNameValuePairs, HTTP.UTF_8);
				httpPost.setEntity(urlEncodedFormEntity);
			}

			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine == null) {
				return null;
			}

			int iStatusCode = statusLine.getStatusCode();
			if (iStatusCode == 200) {
				httpEntity = httpResponse.getEntity();
			} else if (iStatusCode == 301 || iStatusCode == 302) {
				Header[] headers = httpResponse.getHeaders("Location");
				if (headers != null && headers.length > 0) {
					String strRedirectUrl = headers[0].getValue();
					// HttpPost parses its argument as a URI and rejects a raw space, so spaces are
					// escaped. No other characters are touched.
					strRedirectUrl = strRedirectUrl.replace(" ", "%20");
					httpEntity = postForm(context, strRedirectUrl,
							listNameValuePairs, strCookie);
				}
			} else {
				EntityUtils.consume(httpResponse.getEntity());
				throw new BusinessException("服务器错误，Http Status："
						+ iStatusCode);
			}
		} catch (ClientProtocolException e) {
			throw new NetworkException("服务器与客户端的网络协议不兼容", e);
		} catch (ConnectionPoolTimeoutException e) {
			throw new NetworkException("客户端连接池异常", e);
		} catch (ConnectTimeoutException e) {
			throw new NetworkTimeoutException("请求服务器超时", e);
		} catch (SocketTimeoutException e) {
			throw new NetworkTimeoutException("服务器响应超时", e);
		} catch (NoHttpResponseException e) {
			throw new ServerNotResponseException("服务器无响应", e);
		} catch (IOException e) {
			throw new NetworkException("其他网络异常", e);
		}
		return httpEntity;
	}

	/**
	 * 使用POST方法，提交HTTP表单到服务器，并获取String类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @param strCookie
	 *            请求参数, 用户Cookie
	 * @return 服务器响应的String类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static String postFormForString(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}
		
		if(strUrl == null) {
			LogUtils.e(context, "参数strUrl不能为空", null);
			return null;
		}
		
		HttpEntity httpEntity = postForm(context, strUrl, listNameValuePairs,
				strCookie);
		String result = null;
		if (httpEntity != null) {
			try {
				result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} catch (ParseException e) {
				LogUtils.e(context, "解析HttpEntity异常", e);
			} catch (IOException e) {
				LogUtils.e(context, "输出HttpEntity内容异常", e);
			} finally {
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					LogUtils.e(context, "释放HTTP连接异常", e);
				}
			}
		}
		return result;
	}

	/**
	 * 使用POST方法，提交HTTP表单到服务器，并获取String类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @return 服务器响应的String类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static String postFormForString(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		return postFormForString(context, strUrl, listNameValuePairs, null);
	}

	/**
	 * 使用POST方法，提交HTTP表单到服务器，并获取byte类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @param strCookie
	 *            请求参数, 用户Cookie
	 * @return 服务器响应的byte类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static byte[] postFormForBytes(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}
		
		if(strUrl == null) {
			LogUtils.e(context, "参数strUrl不能为空", null);
			return null;
		}
		
		HttpEntity httpEntity = postForm(context, strUrl, listNameValuePairs,
				strCookie);
		byte[] bytes = null;
		if (httpEntity != null) {
			try {
				bytes = EntityUtils.toByteArray(httpEntity);
			} catch (IOException e) {
				LogUtils.e(context, "输出HttpEntity内容异常", e);
			} finally {
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					LogUtils.e(context, "释放HTTP连接异常", e);
				}
			}
		}

		return bytes;
	}

	/**
	 * 使用POST方法，提交HTTP表单到服务器，并获取byte类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listNameValuePairs
	 *            请求参数, 格式: NameValuePair{key=String, value=String}
	 * @return 服务器响应的byte类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时
	 * @throws ServerNotResponseException
	 *             服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static byte[] postFormForBytes(Context context, String strUrl,
			List<NameValuePair> listNameValuePairs)
			throws NetworkException, NetworkTimeoutException,
			ServerNotResponseException, BusinessException {
		return postFormForBytes(context, strUrl, listNameValuePairs, null);
	}

	/**
	 * 使用POST方法，提交分块HTTP数据到服务器
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listFormBodyParts
	 *            分块HTTP数据参数, 格式: FormBodyPart{key=String, value=ContentBody}
	 * @param strCookie
	 *            请求参数, 用户Cookie
	 * @return 服务器响应的HTTP实体
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时, 或服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	private static HttpEntity postMulti(Context context, String strUrl,
			List<FormBodyPart> listFormBodyParts, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			BusinessException {
		HttpEntity httpEntity = null;
		try {
			HttpClient httpClient = CustomHttpClient.getHttpClient(context);
			if (httpClient == null) {
				return null;
			}

			HttpPost httpPost = new HttpPost(strUrl);
			if (!StringUtils.isNull(strCookie)) {
				Header cookieHeader = new BasicHeader("Cookie",
						strCookie);
				httpPost.setHeader(cookieHeader);
			}

			HttpParams httpParams = httpPost.getParams();
			HttpProtocolParams
					.setUserAgent(httpParams, genUserAgent(context));
			httpPost.setParams(httpParams);

			MultipartEntity multipartEntity = new MultipartEntity();
			// The multipart entity is attached only when at least one part is given; otherwise the
			// POST has no body. Parts are added in list order.
			if (listFormBodyParts != null && listFormBodyParts.size() > 0) {
				// 设置参数
				for (int i = 0; i < listFormBodyParts.size(); i++) {
					FormBodyPart formBodyPart = listFormBodyParts.get(i);
					multipartEntity.addPart(formBodyPart);
				}

				httpPost.setEntity(multipartEntity);
			}

			HttpResponse httpResponse = httpClient.execute(httpPost);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine == null) {
				return null;
			}

			int iStatusCode = statusLine.getStatusCode();
			if (iStatusCode == 200) {
				httpEntity = httpResponse.getEntity();
			} else if (iStatusCode == 301 || iStatusCode == 302) {
				Header[] headers = httpResponse
						.getHeaders("Location");
				if (headers != null && headers.length > 0) {
					// HttpPost rejects a raw space in a URI, so spaces are escaped. The same parts
					// are posted again to the new location.
					String strRedirectUrl = headers[0].getValue().replace(" ",
							"%20");
					httpEntity = postMulti(context, strRedirectUrl,
							listFormBodyParts, strCookie);
				}
			} else {
				EntityUtils.consume(httpResponse.getEntity());
				throw new BusinessException("服务器错误，Http Status："
						+ iStatusCode);
			}
		} catch (ClientProtocolException e) {
			throw new NetworkException("服务器与客户端的网络协议不兼容", e);
		} catch (ConnectionPoolTimeoutException e) {
			throw new NetworkException("客户端连接池异常", e);
		} catch (ConnectTimeoutException e) {
			throw new NetworkTimeoutException("请求服务器超时", e);
		} catch (SocketTimeoutException e) {
			throw new NetworkTimeoutException("服务器响应超时", e);
		} catch (NoHttpResponseException e) {
			// Unlike get and postForm, this method reports a missing response as
			// NetworkTimeoutException. That is why its throws list has no
			// ServerNotResponseException.
			throw new NetworkTimeoutException("服务器无响应", e);
		} catch (IOException e) {
			throw new NetworkException("其他网络异常", e);
		}

		return httpEntity;
	}

	/**
	 * 使用POST方法，提交分块HTTP数据到服务器，并获取String类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listFormBodyParts
	 *            分块HTTP数据参数, 格式: FormBodyPart{key=String, value=ContentBody}
	 * @param strCookie
	 *            请求参数, 用户Cookie
	 * @return 服务器响应的String类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时, 或服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static String postMultiForString(Context context, String strUrl,
			List<FormBodyPart> listFormBodyParts, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			BusinessException {
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}
		
		if(strUrl == null) {
			LogUtils.e(context, "参数strUrl不能为空", null);
			return null;
		}
		
		HttpEntity httpEntity = postMulti(context, strUrl, listFormBodyParts,
				strCookie);
		String result = null;
		if (httpEntity != null) {
			try {
				result = EntityUtils.toString(httpEntity, HTTP.UTF_8);
			} catch (ParseException e) {
				LogUtils.e(context, "解析HttpEntity异常", e);
			} catch (IOException e) {
				LogUtils.e(context, "输出HttpEntity内容异常", e);
			} finally {
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					LogUtils.e(context, "释放HTTP连接异常", e);
				}
			}
		}
		return result;
	}

	/**
	 * 使用POST方法，提交分块HTTP数据到服务器，并获取String类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listFormBodyParts
	 *            分块HTTP数据参数, 格式: FormBodyPart{key=String, value=ContentBody}
	 * @return 服务器响应的String类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时, 或服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static String postMultiForString(Context context, String strUrl,
			List<FormBodyPart> listFormBodyParts)
			throws NetworkException, NetworkTimeoutException,
			BusinessException {
		return postMultiForString(context, strUrl, listFormBodyParts, null);
	}

	/**
	 * 使用POST方法，提交分块HTTP数据到服务器，并获取byte类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listFormBodyParts
	 *            分块HTTP数据参数, 格式: FormBodyPart{key=String, value=ContentBody}
	 * @param strCookie
	 *            请求参数, 用户Cookie
	 * @return 服务器响应的byte类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时, 或服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static byte[] postMultiForBytes(Context context, String strUrl,
			List<FormBodyPart> listFormBodyParts, String strCookie)
			throws NetworkException, NetworkTimeoutException,
			BusinessException {
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}
		
		if(strUrl == null) {
			LogUtils.e(context, "参数strUrl不能为空", null);
			return null;
		}
		
		HttpEntity httpEntity = postMulti(context, strUrl, listFormBodyParts,
				strCookie);
		byte[] bytes = null;
		if (httpEntity != null) {
			try {
				bytes = EntityUtils.toByteArray(httpEntity);
			} catch (IOException e) {
				LogUtils.e(context, "输出HttpEntity内容异常", e);
			} finally {
				try {
					httpEntity.consumeContent();
				} catch (IOException e) {
					LogUtils.e(context, "释放HTTP连接异常", e);
				}
			}
		}

		return bytes;
	}

	/**
	 * 使用POST方法，提交分块HTTP数据到服务器，并获取byte类型的响应值
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param listFormBodyParts
	 *            分块HTTP数据参数, 格式: FormBodyPart{key=String, value=ContentBody}
	 * @return 服务器响应的byte类型HTTP数据
	 * @throws NetworkException
	 *             网络协议、连接池或其他网络异常
	 * @throws NetworkTimeoutException
	 *             请求或响应超时, 或服务器无响应
	 * @throws BusinessException
	 *             业务异常, 服务器返回错误的HTTP状态码
	 */
	public static byte[] postMultiForBytes(Context context, String strUrl,
			List<FormBodyPart> listFormBodyParts)
			throws NetworkException, NetworkTimeoutException,
			BusinessException {
		return postMultiForBytes(context, strUrl, listFormBodyParts, null);
	}

	/**
	 * 检查URL是否可用
	 * 
	 * @param url
	 *            待检查的URL
	 * @return true: 响应码为200 false: 其他响应码或连接失败
	 */
	public static boolean checkURL(String url) {
		// Any non-200 code, a malformed URL or an I/O failure gives false; exceptions are only
		// printed. HttpURLConnection follows redirects by default, so the code checked is that of
		// the final response.
		boolean value = false;
		try {
			URL urlDest = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlDest
					.openConnection();
			try {
				int iCode = conn.getResponseCode();
				if (iCode != 200) {
					value = false;
				} else {
					value = true;
				}
			} finally {
				conn.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 获取HttpURLConnection操作类
	 * 
	 * @param context
	 *            上下文
	 * @param strUrl
	 *            请求HTTP URL
	 * @param method
	 *            请求HTTP Method{{@link #HTTP_METHOD_GET GET} { @link #HTTP_METHOD_POST
	 *            POST}}
	 * @return HttpURLConnection操作对象
	 * @throws IOException
	 *             IO异常或网络异常
	 */
	private static HttpURLConnection getHttpUrlConnection(Context context,
			String strUrl, String method) throws IOException {
		// A malformed strUrl throws MalformedURLException, which reaches the caller as
		// IOException.
		URL url = new URL(strUrl);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setDoInput(true);
		// 设置请求方式为method
		httpURLConnection.setRequestMethod(method);
		// 设置连接超时（单位：毫秒）
		if (HttpUtils.isWifiAvailable(context)) {
			httpURLConnection.setConnectTimeout(5000);
		} else {
			httpURLConnection.setConnectTimeout(6000);
		}
		httpURLConnection.setUseCaches(false);
		// Redirects are not followed. A 3xx response therefore fails the 200 check in get and post
		// and becomes BusinessException.
		httpURLConnection.setInstanceFollowRedirects(false);
		httpURLConnection.setRequestProperty("Accept-Charset", HTTP.UTF_8);
		httpURLConnection.setRequestProperty(HTTP.USER_AGENT,
				HttpUtils.genUserAgent(context));
		httpURLConnection.setRequestProperty(HTTP.CONN_DIRECTIVE,
				HTTP.CONN_KEEP_ALIVE);
		return httpURLConnection;
	}

	/**
	 * 使用GET方法, 请求某一个服务器的HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param paramKeys
	 *            请求参数Key列表
	 * @param paramValues
	 *            请求参数value列表
	 * @return 服务器HTTP响应数据{@link InputStream}
	 * @throws BusinessException
	 *             业务异常
	 * @throws IOException
	 *             IO异常或网络异常
	 * @throws NetworkException
	 *             服务器连接失败
	 */
	private static InputStream get(Context context, String strUrl,
			String[] paramKeys, String[] paramValues)
			throws BusinessException, IOException, NetworkException {
		// Declared before the try so the finally block can reach it when setup fails part way.
		HttpURLConnection httpURLConnection = null;
		try {
			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append(strUrl);
			urlBuffer.append("?");
			// Keys and values are joined without URL encoding, so callers must pass values that
			// are already encoded. paramKeys must be non-null because its length drives the loop.
			// Example: keys {"a","b"} and values {"1","2"} give "strUrl?a=1&b=2".
			for (int i = 0; i < paramKeys.length; i++) {
				urlBuffer.append(paramKeys[i] + "=" + paramValues[i]);
				urlBuffer.append("&");
			}
			// Drops the last character. That is the trailing "&", or, with empty arrays, the "?"
			// itself, which leaves strUrl unchanged.
			String url = urlBuffer.deleteCharAt(urlBuffer.length() - 1)
					.toString();

			httpURLConnection = getHttpUrlConnection(context, url,
					HTTP_METHOD_GET);

			if (httpURLConnection == null) {
				throw new NetworkException("服务器错误, 服务器连接失败");
			}

			// 连接
			httpURLConnection.connect();

			if (httpURLConnection.getResponseCode() != HttpStatus.SC_OK) {
				throw new BusinessException("服务器错误，Http Status："
						+ httpURLConnection.getResponseCode());
			}
			InputStream inputStream = httpURLConnection.getInputStream();
			httpURLConnection = null;
			return inputStream;
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
	}

	/**
	 * 使用POST方法, 请求某一个服务器的HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param paramKeys
	 *            请求参数Key列表
	 * @param paramValues
	 *            请求参数value列表
	 * @return 服务器HTTP响应数据{@link InputStream}
	 * @throws BusinessException
	 *             业务异常
	 * @throws IOException
	 *             IO异常或网络异常
	 * @throws NetworkException
	 *             服务器连接失败
	 * @throws UnsupportedEncodingException
	 *             请求体编码异常
	 */
	private static InputStream post(Context context, String strUrl,
			String[] paramKeys, String[] paramValues)
			throws BusinessException, IOException, NetworkException,
			UnsupportedEncodingException {
		StringBuffer bodyBuffer = new StringBuffer();
		// The body is joined the same raw way. Keys {"a","b"} and values {"1","2"} give "a=1&b=2".
		for (int i = 0; i < paramKeys.length; i++) {
			bodyBuffer.append(paramKeys[i] + "=");
			bodyBuffer.append(paramValues[i]);
			bodyBuffer.append("&");
		}
		String strBody = bodyBuffer.deleteCharAt(bodyBuffer.length() - 1)
				.toString();

		HttpURLConnection httpURLConnection = null;
		OutputStream outputStream = null;
		InputStream inputStream = null;
		try {
			httpURLConnection = getHttpUrlConnection(context, strUrl,
					HTTP_METHOD_POST);

			if (httpURLConnection == null) {
				throw new NetworkException("服务器错误, 服务器连接失败");
			}

			// setDoOutput must be called before connect(); HttpURLConnection rejects the change
			// once connected.
			httpURLConnection.setDoOutput(true);

			// 连接
			httpURLConnection.connect();

			outputStream = httpURLConnection.getOutputStream();
			// The body is encoded as UTF-8 before writing.
			byte[] data = strBody.getBytes(HTTP.UTF_8);
			outputStream.write(data);
			outputStream.flush();

			// Only 200 counts as success. The status is read after the whole body has been
			// written.
			if (httpURLConnection.getResponseCode() != HttpStatus.SC_OK) {
				throw new BusinessException("服务器错误，Http Status："
						+ httpURLConnection.getResponseCode());
			}
			inputStream = httpURLConnection.getInputStream();
			httpURLConnection = null;
		} finally {
			// The output stream is closed before disconnect; both run even when the status check
			// throws.
			if (outputStream != null) {
				outputStream.close();
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return inputStream;
	}

	/**
	 * 使用GET方法, 请求某一个服务器的HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param paramKeys
	 *            请求参数Key列表
	 * @param paramValues
	 *            请求参数value列表
	 * @return 服务器HTTP响应的String数据
	 * @throws BusinessException
	 *             业务异常
	 * @throws IOException
	 *             IO异常或网络异常
	 * @throws NetworkException
	 *             服务器连接失败
	 */
	public static String getForString(Context context, String strUrl,
			String[] paramKeys, String[] paramValues) throws BusinessException,
			IOException, NetworkException {
		// A null context throws BusinessException here, unlike the HttpClient-based overloads,
		// which return null.
		if (context == null) {
			throw new BusinessException("本地错误, context不能为空");
		}

		// The length check runs only when both arrays are non-null. A mismatch is rejected before
		// any request, because the builders read values by key position.
		if (paramKeys != null && paramValues != null
				&& paramKeys.length != paramValues.length) {
			throw new BusinessException("本地错误, 请求列表key、value长度不一");
		}

		InputStream inputStream = null;
		try {
			inputStream = get(context, strUrl, paramKeys, paramValues);
			if (inputStream != null) {
				return IOUtils.toString(inputStream, HTTP.UTF_8);
			} else {
				// A null stream becomes BusinessException, so this method never returns null.
				throw new BusinessException("服务器无响应");
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * 使用GET方法, 请求某一个服务器的HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param paramKeys
	 *            请求参数Key列表
	 * @param paramValues
	 *            请求参数value列表
	 * @return 服务器HTTP响应数据
	 * @throws BusinessException
	 *             业务异常
	 * @throws IOException
	 *             IO异常或网络异常
	 * @throws NetworkException
	 *             服务器连接失败
	 */
	public static byte[] getForBytes(Context context, String strUrl,
			String[] paramKeys, String[] paramValues) throws BusinessException,
			IOException, NetworkException {
		if (context == null) {
			throw new BusinessException("本地错误, context不能为空");
		}

		if (paramKeys != null && paramValues != null
				&& paramKeys.length != paramValues.length) {
			throw new BusinessException("本地错误, 请求列表key、value长度不一");
		}

		InputStream inputStream = null;
		try {
			inputStream = get(context, strUrl, paramKeys, paramValues);
			if (inputStream != null) {
				return IOUtils.toByteArray(inputStream);
			} else {
				throw new BusinessException("服务器无响应");
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * 使用POST方法, 请求某一个服务器的HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param paramKeys
	 *            请求参数Key列表
	 * @param paramValues
	 *            请求参数value列表
	 * @return 服务器HTTP响应的String数据
	 * @throws BusinessException
	 *             业务异常
	 * @throws IOException
	 *             IO异常或网络异常
	 * @throws NetworkException
	 *             服务器连接失败
	 */
	public static String postForString(Context context, String strUrl,
			String[] paramKeys, String[] paramValues) throws BusinessException,
			IOException, NetworkException {
		if (context == null) {
			throw new BusinessException("本地错误, context不能为空");
		}
		if (paramKeys != null && paramValues != null
				&& paramKeys.length != paramValues.length) {
			throw new BusinessException("本地错误, 请求列表key、value长度不一");
		}
		InputStream inputStream = null;
		try {
			inputStream = post(context, strUrl, paramKeys, paramValues);
			if (inputStream != null) {
				return IOUtils.toString(inputStream, HTTP.UTF_8);
			} else {
				throw new BusinessException("服务器无响应");
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * 使用POST方法, 请求某一个服务器的HTTP数据
	 * 
	 * @param context
	 *            上下文环境
	 * @param strUrl
	 *            请求服务器URL
	 * @param paramKeys
	 *            请求参数Key列表
	 * @param paramValues
	 *            请求参数value列表
	 * @return 服务器HTTP响应数据
	 * @throws BusinessException
	 *             业务异常
	 * @throws IOException
	 *             IO异常或网络异常
	 * @throws NetworkException
	 *             服务器连接失败
	 */
	public static byte[] postForBytes(Context context, String strUrl,
			String[] paramKeys, String[] paramValues) throws BusinessException,
			IOException, NetworkException {
		if (context == null) {
			throw new BusinessException("本地错误, context不能为空");
		}
		if (paramKeys != null && paramValues != null
				&& paramKeys.length != paramValues.length) {
			throw new BusinessException("本地错误, 请求列表key、value长度不一");
		}
		InputStream inputStream = null;
		try {
			inputStream = post(context, strUrl, paramKeys, paramValues);
			if (inputStream != null) {
				return IOUtils.toByteArray(inputStream);
			} else {
				throw new BusinessException("服务器无响应");
			}
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Returns the shared async client, or null when context is null; a null context creates
	 * nothing.
	 */
	public static synchronized AsyncHttpClient getAsyncHttpClient(Context context) {
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}

		// The client is created once, on the first call, and then reused. The Wi-Fi based timeouts
		// and the User-Agent built at that moment stay fixed for all later calls. synchronized
		// keeps concurrent first calls from creating two clients.
		if (sCustomHttpClient == null) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setUserAgent(genUserAgent(context));
			// On Wi-Fi the connect timeout is 5000 ms and the socket timeout 50000 ms; otherwise
			// they are 6000 ms and 60000 ms.
			if (NetworkHelper.isWifiAvailable(context)) {
				client.setConnectTimeout(5000);
				client.setTimeout(50000);
			} else {
				client.setConnectTimeout(6000);
				client.setTimeout(60000);
			}
			// Up to 5 retries, sleeping 5000 ms between attempts.
			client.setMaxRetriesAndTimeout(5, 5000);
			sCustomHttpClient = client;
		}

		return sCustomHttpClient;
	}

	/**
	 * Returns a second shared async client, separate from getAsyncHttpClient but built with the
	 * same settings. A null context returns null and creates nothing.
	 */
	public static synchronized AsyncHttpClient getFileAsyncHttpClient(
			Context context) {
		if (context == null) {
			LogUtils.e(null, "参数context不能为空", null);
			return null;
		}

		// Created once on first call and reused. Its timeouts and User-Agent are fixed at creation
		// time.
		if (sCustonFileHttpClient == null) {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setUserAgent(genUserAgent(context));
			if (NetworkHelper.isWifiAvailable(context)) {
				client.setConnectTimeout(5000);
				client.setTimeout(50000);
			} else {
				client.setConnectTimeout(6000);
				client.setTimeout(60000);
			}
			client.setMaxRetriesAndTimeout(5, 5000);
			sCustonFileHttpClient = client;
		}

		return sCustonFileHttpClient;
	}
}
