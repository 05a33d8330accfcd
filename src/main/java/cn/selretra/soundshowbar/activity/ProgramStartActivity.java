/*
 * Splash screen that waits about one second and then opens the login choice screen when no token
 * is stored, the guide when the per-version first-run flag is missing or true, and the main screen
 * otherwise. init makes the choice and posts a delayed message; mHandler does the navigation and
 * finishes the splash. onDestroy clears pending messages so a closed splash opens nothing, and
 * onResume/onPause report the session to analytics.
 */
package cn.selretra.soundshowbar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.LogUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.SystemInfoUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @Title：ProgramStartActivity.java
 * @Description：启动页面类(该类会判断是否是第一次使用该程序如果是则进入引导界面，否则进入主界面)
 */
@SuppressLint("HandlerLeak")
public class ProgramStartActivity extends Activity {
	public static final String TAG = "ProgramStartActivity";
	/** 延迟界面执行的要求的时间 **/
	private static final long START_DELAY_MILLIS = 1000L;
	/** 转移到登录选择页面 **/
	private static final int GO_HOME = 1000;
	/** 转移到引导页面 **/
	private static final int GO_GUIDE = 2000;
	/** 转移到主页面 **/
	private static final int GO_MAIN = 3000;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_start);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Removes the pending delayed message, so leaving the splash before the delay ends opens
		// no other screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		context = this;
		try {
			// 没有可用的登录令牌时抛出 ReLoginException，转到登录选择页面
			PreferencesUtils.getToken(context);
			SharedPreferences preferences = this.context.getSharedPreferences("configs_pref", MODE_PRIVATE);
			// A missing key for this version, e.g. "isFirstIn1.0" after an update to 1.0, leads to
			// the guide like a stored true.
			if (preferences.contains("isFirstIn" + SystemInfoUtils.getAppVersionName(this.context))) {
				// 判断程序是否第一次运行
				boolean isFirstIn = preferences.getBoolean("isFirstIn" + SystemInfoUtils.getAppVersionName(this.context), true);
				if (!isFirstIn) {
					mHandler.sendEmptyMessageDelayed(GO_MAIN, START_DELAY_MILLIS);
				} else {
					// 进入引导页面
					mHandler.sendEmptyMessageDelayed(GO_GUIDE, START_DELAY_MILLIS);
				}
			} else {
				// 进入引导页面
				mHandler.sendEmptyMessageDelayed(GO_GUIDE, START_DELAY_MILLIS);
			}
		} catch (ReLoginException e) {
			LogUtils.v(context, TAG, e.getMessage());
			mHandler.sendEmptyMessageDelayed(GO_HOME, START_DELAY_MILLIS);
		}
	}

	private void goHome() {
		Intent intent = new Intent(ProgramStartActivity.this, LoginOptionActivity.class);
		startActivity(intent);
		finish();
		// 设置动画效果
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * Initialised as a field when the activity is constructed, so it exists before onCreate calls
	 * init and posts to it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case GO_HOME:
					goHome();
					break;
				case GO_GUIDE:
					Intent intent = new Intent(context, GuideActivity.class);
					startActivity(intent);
					// Each branch finishes the splash, so back from the next screen does not
					// return here.
					finish();
					// 设置动画效果
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case GO_MAIN:
					Intent intent1 = new Intent(context, MainActivity.class);
					startActivity(intent1);
					finish();
					// 设置动画效果
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
			}
			super.handleMessage(msg);
		}

	};
}
