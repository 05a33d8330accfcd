/*
 * Sets up shared objects when the process starts. onCreate first stores the instance, then
 * configures the global Universal Image Loader, creates the blurred-drawable map, and creates the
 * Tencent QQ instance, the Weibo AuthInfo and the Weibo share API. Static getters hand these out,
 * and they return null until onCreate has run. Static strings for city code, chat jid and
 * updated-user jid serve as global state that any class can read or set.
 */
package cn.selretra.soundshowbar.application;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.selretra.soundshowbar.R;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

/**
 * @comment 应用程序类，提供全局使用
 */
public class MyApplication extends Application {

	/**
	 * Assigned in onCreate, so getInstance and getmApplication return null before then.
	 */
	private static MyApplication mApplication;
	/**
	 * A string-keyed map created empty by initFlurDrawable.
	 */
	public HashMap<String, Drawable> flurDrawable;
	public ImageLoader mImageLoader;
	public ImageLoader mBigImageLoader;
	/**
	 * Starts true until setRemoteImage changes it.
	 */
	private boolean isRemoteImage = true;

	@Override
	// application单例模式
	public void onCreate() {
		super.onCreate();
		// Stored before the init calls, so code reached during setup can already get the instance.
		mApplication = this;
		// init UIL 图片加载工具
		initImageLoader(getApplicationContext());
		// 用于存储模糊化当前用户头像
		initFlurDrawable();
		// init Tencent 腾讯qq分享工具
		initTencentInstance(getApplicationContext());
		// init Weibo Instance 新浪微博授权信息
		initAuthInfoInstance(getApplicationContext());
		initWeiboShareAPI(getApplicationContext());
	}

	public static String getCityCode() {
		return MyApplication.cityCode;
	}

	public String getCurrentChatJid() {
		return currentChatJid;
	}

	public static synchronized MyApplication getInstance() {
		return mApplication;
	}

	public static MyApplication getmApplication() {
		return mApplication;
	}

	public static void setCityCode(String cityCode) {
		MyApplication.cityCode = cityCode;
	}

	public static void setmApplication(MyApplication mApplication) {
		MyApplication.mApplication = mApplication;
	}

	private static String currentChatJid;
	private static String cityCode;

	/**
	 * Creates the map only when it is null, so an existing map keeps its entries.
	 */
	private void initFlurDrawable() {
		if (flurDrawable == null) {
			flurDrawable = new HashMap<String, Drawable>();
		}
	}

	public HashMap<String, Drawable> getFlurDrawable() {
		return flurDrawable;
	}

	public ImageLoader getmImageLoader() {
		return mImageLoader;
	}

	public void setmImageLoader(ImageLoader mImageLoader) {
		this.mImageLoader = mImageLoader;
	}

	public ImageLoader getmBigImageLoader() {
		return mBigImageLoader;
	}

	public void setmBigImageLoader(ImageLoader mBigImageLoader) {
		this.mBigImageLoader = mBigImageLoader;
	}

	public boolean isRemoteImage() {
		return isRemoteImage;
	}

	public void setRemoteImage(boolean isRemoteImage) {
		this.isRemoteImage = isRemoteImage;
	}

	// 初始化UIL图片加载工具
	public static void initImageLoader(Context context) {
		// These are the defaults for displayImage calls that pass no options of their own. Unlike
		// the adapter's avatar options, they set no loading image.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaultavatar)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.defaultavatar) // 设置图片加载或解码过程中发生错误显示的图片
				.resetViewBeforeLoading(true) // 设置图片在下载前是否重置，复位
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 设置图片的解码类型
				.build();
		// Thread priority works out to Thread.NORM_PRIORITY 5 minus 2, which is 3. The disk cache
		// is 50 * 1024 * 1024 = 52428800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.defaultDisplayImageOptions(defaultOptions)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(
						(int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
				.memoryCache(new WeakMemoryCache()).diskCacheSize(50 * 1024 * 1024) // 磁盘缓存50M
				.writeDebugLogs()
				.build();
		// This must run before any ImageLoader.getInstance().displayImage call, such as the ones
		// the adapters make.
		ImageLoader.getInstance().init(config);
	}

	public static String getUpdateUserJid() {
		return updateUserJid;
	}

	public static void setUpdateUserJid(String updateUserJid) {
		MyApplication.updateUserJid = updateUserJid;
	}

	private static String updateUserJid;// 标识用户信息修改成功

	public static Tencent mTencent;

	// The use of Tencent QQ share instance
	private void initTencentInstance(Context context) {
		// The static field limits creation to once per process.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}
	}

	// The expose instance
	public static Tencent getTencentInStance() {
		return mTencent;
	}

	// Sina Weibo authorized
	private static AuthInfo mAuthInfo;

	private void initAuthInfoInstance(Context context) {
		if (null == mAuthInfo) {
			// Built once with the app key, redirect address and a comma-separated list of
			// requested permission scopes.
			mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
					"https://api.weibo.com/oauth2/default.html",
					"email,direct_messages_read,direct_messages_write,"
							+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
							+ "follow_app_official_microblog,"
							+ "invitation_write");
		}
	}

	// Expose Sina Weibo AuthInfo instance
	public static AuthInfo getAuthInfoInStance() {

		return mAuthInfo;
	}

	// Sina Weibo share instance
	private static IWeiboShareAPI mWeiboShareAPI;

	private void initWeiboShareAPI(Context context) {
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(context,
					"YOUR_WEIBO_APP_KEY");
			// Registration runs only when the API is first created, not on every access.
			mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端
		}
	}

	// Expose Sina Weibo share instance
	public static IWeiboShareAPI getWeiboShareAPI() {

		return mWeiboShareAPI;
	}
}
