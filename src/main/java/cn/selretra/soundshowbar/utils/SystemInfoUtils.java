/*
 * Gathers device and app facts into a text report: genInfo calls each getter once and joins the
 * results as labelled lines. Device fields come straight from android.os.Build constants. The app
 * version code and name come from a PackageManager lookup of the app's own package, each falling
 * back to a default when that lookup fails.
 */
package cn.selretra.soundshowbar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 系统信息收集工具集<br>
 * 不可继承
 *
 */
public final class SystemInfoUtils {
	
	private SystemInfoUtils(){}

	/**
	 * 生成本机系统信息文本
	 * @param context	上下文
	 * @return	系统信息文本
	 */
	public static String genInfo(Context context){
		// Each of the ten entries ends in "\r\n", and the extra "\r\n" after the last one leaves a
		// blank line at the end of the text.
		StringBuffer sbInfo = new StringBuffer();
		
		sbInfo.append("【品牌信息】：" + getBrandName());
		sbInfo.append("\r\n");
		
		sbInfo.append("【产品信息】：" + getProductName());
		sbInfo.append("\r\n");
		
		sbInfo.append("【设备信息】：" + getModelName());
		sbInfo.append("\r\n");
		
		sbInfo.append("【制造商信息】：" + getManufacturerName());
		sbInfo.append("\r\n");
		
		sbInfo.append("【操作系统版本号】：" + getOSVersionCode());
		sbInfo.append("\r\n");
		
		sbInfo.append("【操作系统版本名】：" + getOSVersionName());
		sbInfo.append("\r\n");
		
		sbInfo.append("【操作系统版本显示名】：" + getOSVersionDisplayName());
		sbInfo.append("\r\n");
		
		sbInfo.append("【App版本号】：" + getAppVersionCode(context));
		sbInfo.append("\r\n");
		
		sbInfo.append("【App版本名】：" + getAppVersionName(context));
		sbInfo.append("\r\n");
		
		sbInfo.append("【主机地址】：" + getHost());
		sbInfo.append("\r\n");
		sbInfo.append("\r\n");
		
		return sbInfo.toString();
	}
	/**
	 * 获取本应用程序的版本代码
	 * @param context	上下文信息
	 * @return	版本代码，获取失败时为0
	 */
	public static int getAppVersionCode(Context context){
		// Stays 0 when the package lookup throws NameNotFoundException, which is logged rather
		// than passed on.
		int iAppVersionCode = 0;
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi  = pm.getPackageInfo(context.getPackageName(), 0);	
			iAppVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			
			LogUtils.e(context, "未找到包名为\"" + context.getPackageName() + "\"对应的包信息", e);
		}
		return iAppVersionCode;

	}
	
	/**
	 * 获取本应用程序的版本名
	 * @param context	上下文信息
	 * @return	版本名称
	 */
	public static String getAppVersionName(Context context){
		// Kept only when the package lookup throws; otherwise replaced by the manifest's
		// versionName.
		String strAppVersionName = "未知的版本名";
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi  = pm.getPackageInfo(context.getPackageName(), 0);	
			strAppVersionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		
			LogUtils.e(context, "未找到包名为\"" + context.getPackageName() + "\"对应的包信息", e);
		}
		return strAppVersionName;

	}
	
	/**
	 * 获取本机的制造商名称
	 * @return	制造商名称
	 */
	public static String getManufacturerName(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获取本机的设备型号
	 * @return	设备型号
	 */
	public static String getModelName(){
		return Build.MODEL;
	}
	
	/**
	 * 获取本机的产品信息
	 * @return	产品名称
	 */
	public static String getProductName(){
		return Build.PRODUCT;
	}
	
	/**
	 * 获取本机的品牌信息
	 * @return	品牌名称
	 */
	public static String getBrandName(){
		return Build.BRAND;
	}
	
	/**
	 * 获取本机的操作系统代号
	 * @return	SDK版本号
	 */
	public static int getOSVersionCode(){
		// The API level as an int, e.g. 19, while getOSVersionName returns the release string.
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * 获取本机的操作系统名称
	 * @return	系统版本名
	 */
	public static String getOSVersionName(){
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * 获取本机的操作系统版本显示名称
	 * @return	系统版本显示名
	 */
	public static String getOSVersionDisplayName(){
		// Build.DISPLAY is the build ID string meant for showing to users.
		return Build.DISPLAY;
	}
	
	/**
	 * 获取本机的主机地址
	 * @return	构建主机名
	 */
	public static String getHost(){
		// Build.HOST is the name of the machine that built the system image, not a network address
		// of this device.
		return Build.HOST;
	}
}
