/*
 * Presents the sign-in choices (phone login, registration, WeChat, Tencent, Sina Weibo and the
 * user agreement) and runs the third-party flows through one ThridPartyAction, which initData
 * builds from this activity's progress dialog, WechatBiz, MemberBiz and handler. Those flows
 * report back as Messages to IncomingHandler, which hides the dialog and, for code 98, fetches the
 * user profile with the saved token. The profile reply picks the next screen: profile completion
 * when the username is empty, otherwise goHome, which chooses the guide or main screen from a
 * first-run flag kept per app version. A WeChat authorization result arrives later as a "code"
 * preference, which onResume reads.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.application.MyApplication;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.biz.WechatBiz;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.StringUtils;
import cn.selretra.soundshowbar.utils.SystemInfoUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.utils.WxUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 
 * @Title：LoginOptionActivity.java
 * @Description：登陆功能页面类(可以使用 微信，腾讯，微博登陆以及手机号码登陆)
 */
public class LoginOptionActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "LoginOptionActivity";
	/**
	 * Sent to LoginActivity as the "request_code" extra; the screen is opened with startActivity,
	 * so this value never comes back through onActivityResult.
	 */
	public static final int LOGIN_OPTION_ACTIVITY_REQUEST_CODE = 21;
	/** 直接使用手机号码登陆按钮 **/
	private Button mLoginBtn;
	/** 使用微信账号登陆 **/
	private ImageView mWechatBtn;
	/** 使用腾讯账号登录 **/
	private ImageView mTencentBtn;
	/** 使用新浪微博账号登陆 **/
	private ImageView mSinaBtn;
	/** 注册按钮 **/
	private Button mRegisterBtn;
	/** 进度条显示框 **/
	private Dialog mDealDialog;
	/**
	 * Static, so the Tencent instance fetched lazily in onTencentClick outlives this activity and
	 * is reused by later instances.
	 */
	public static Tencent mTencent;
	private Context mContext;
	private MemberBiz memberBiz;
	private ThridPartyAction thridPartyAction;
	private WechatBiz wechatBiz;
	private Handler mHandler;
	private UserInfoModel mUserInfoModel;
	private Intent intent;
	private TextView mProtocol_tv;
	private IWXAPI iwxApi;
	/**
	 * Records which option started the latest attempt, holding one of the four *_LOGIN_TYPE
	 * values; case 11002 passes it to UnRegisterActivity under LOGIN_TYPE.
	 */
	public int selectLoginType;
	public static final int DEFAULT_LOGIN_TYPE = 0;
	public static final int WX_LOGIN_TYPE = 1;
	public static final int TENCENT_LOGIN_TYPE = 2;
	public static final int SINA_LOGIN_YTPE = 3;
	public static final String LOGIN_TYPE = "logintype";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_option);
		initView();
		initData();
		wxRegister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The code is removed before the token exchange starts, so it is used once and a later
		// resume does not exchange it again.
		String code = PreferencesUtils.getString(mContext, "code");
		if (!StringUtils.isNull(code) && !TextUtils.isEmpty(code)) {
			PreferencesUtils.removeKey(mContext, "code");
			thridPartyAction.getAccessTokenToWxServer(code, true);
		}
	}

	private void initView() {
		// Set first because MemberBiz, the progress dialog and the later helpers are all built
		// from this context.
		mContext = this;
		memberBiz = new MemberBiz(mContext);
		mHandler = new IncomingHandler(LoginOptionActivity.this);
		mLoginBtn = (Button) findViewById(R.id.login_option_login_btn);
		mRegisterBtn = (Button) findViewById(R.id.login_option_register_btn);
		mWechatBtn = (ImageView) findViewById(R.id.login_option_wechat_login_iv);
		mTencentBtn = (ImageView) findViewById(R.id.tencent_option_login_iv);
		mSinaBtn = (ImageView) findViewById(R.id.sina_option_login_iv);
		mSinaBtn.setOnClickListener(this);
		mTencentBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		mWechatBtn.setOnClickListener(this);
		// Not cancelable by touch or back, so it stays up until the handler or a response callback
		// dismisses it.
		mDealDialog = new CustomProgressDialog(mContext);
		mDealDialog.setCanceledOnTouchOutside(false);
		mDealDialog.setCancelable(false);
		mProtocol_tv = (TextView) findViewById(R.id.login_option_selretra_protocol_tv);
		mProtocol_tv.setOnClickListener(this);
	}

	private void initData() {
		wechatBiz = new WechatBiz(mContext);
		// Puts this screen in ExitActivity's list, which goHome's exit() call then acts on after
		// MainActivity starts.
		ExitActivity.getInstance().pushActivityInListActivtiy(LoginOptionActivity.this);
		// Must run after initView, because the dialog and handler handed over here are created
		// there.
		thridPartyAction = new ThridPartyAction(mContext, mDealDialog, wechatBiz, mHandler, memberBiz);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_option_login_btn:// 直接使用手机帐号密码登陆
				intent = new Intent(LoginOptionActivity.this, LoginActivity.class);
				intent.putExtra("request_code", LOGIN_OPTION_ACTIVITY_REQUEST_CODE);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				selectLoginType = DEFAULT_LOGIN_TYPE;
				break;
			case R.id.login_option_register_btn:// 注册
				intent = new Intent(LoginOptionActivity.this, RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.login_option_wechat_login_iv:// 微信账号登陆
				onWxLoginClick();
				break;
			case R.id.tencent_option_login_iv:// 腾讯账号登陆
				onTencentClick();
				break;
			case R.id.sina_option_login_iv:// 微博账号登陆
				onWeiboClick();
				break;
			case R.id.login_option_selretra_protocol_tv:// 协议
				intent = new Intent(LoginOptionActivity.this, ProtocolActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a finished activity alive; a
	 * message that arrives after the activity is collected is dropped.
	 */
	static class IncomingHandler extends Handler {
		private WeakReference<LoginOptionActivity> activity;

		public IncomingHandler(LoginOptionActivity mActivity) {
			activity = new WeakReference<LoginOptionActivity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginOptionActivity theActivity = activity.get();
			if (theActivity != null) {
				// The dialog is dismissed for every message, including codes not listed below,
				// before the code is examined.
				if (theActivity.mDealDialog.isShowing()) {
					theActivity.mDealDialog.dismiss();
				}

				switch (msg.what) {
					case 98:
						// Only this code moves on to the profile request; the others end the
						// attempt with a log line, a toast or a screen change.
						theActivity.getUserInfoDS();
						break;
					// 请求参数缺失
					case 10001:
						Log.e(TAG, "缺少请求参数");
						break;
					// 第三方登录失败
					case 11001:
						ToastUtils.show(theActivity, "登录失败");
						break;
					// 第三方平台接口请求失败
					case 11003:
						Log.e(TAG, "请求第三方平台接口失败");
						ToastUtils.show(theActivity, "登录失败");
						break;
					// 第三方账号未注册
					case 11002:
						// The unregistered-account screen gets selectLoginType, so it knows which
						// platform the account came from.
						Intent intent = new Intent(theActivity, UnRegisterActivity.class);
						intent.putExtra(LOGIN_TYPE, theActivity.selectLoginType);
						theActivity.startActivity(intent);
						theActivity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						break;
				}
			}
		}

	};

	/**
	 * 注册微信
	 */
	private void wxRegister() {
		iwxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		iwxApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 使用微信帐号登陆
	 */
	public void onWxLoginClick() {

		// selectLoginType changes only when WxUtils.wxLogin returns true; a missing app or failed
		// launch shows a toast and keeps the previous type.
		boolean wxInstalled = WxUtils.isWXAppInstalled(mContext);
		if (!wxInstalled) {
			ToastUtils.showShort(mContext, "请先安装微信");
		} else {
			boolean flag = WxUtils.wxLogin(mContext);
			if (!flag) {
				ToastUtils.showShort(mContext, "微信登录失败");
			} else {
				selectLoginType = WX_LOGIN_TYPE;
			}
		}
	}

	private void onTencentClick() {
		if (mTencent == null) {
			mTencent = MyApplication.getTencentInStance();

		}
		// Marks the shared action as a login flow before the Tencent listener can receive a
		// result.
		thridPartyAction.setIsLogin(true);
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", thridPartyAction.getTencentLoginListener());
		} else {

			// A still-valid session is logged out first, so every click goes through a fresh
			// Tencent login instead of reusing the old session.
			mTencent.logout(this);
			mTencent.login(this, "all", thridPartyAction.getTencentLoginListener());

		}
		selectLoginType = TENCENT_LOGIN_TYPE;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only these two request codes go to the Tencent SDK with the shared listener; every
		// result, these included, is still offered to the Weibo SSO handler below.
		if (requestCode == 11101 || requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data, thridPartyAction.getTencentLoginListener());
		}

		// The SSO handler is checked for null because thridPartyAction may not have one yet.
		if (thridPartyAction.getSsoHandler() != null) {
			thridPartyAction.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 使用新浪微博帐号登陆
	 */
	private void onWeiboClick() {
		// The type is set before weiboLogin starts, so it is already in place when a callback
		// reaches the handler.
		selectLoginType = SINA_LOGIN_YTPE;
		thridPartyAction.setIsLogin(true);
		thridPartyAction.weiboLogin();
	}

	/**
	 * 获取用户的资料信息
	 */
	private void getUserInfoDS() {
		// No dialog is dismissed on this path because IncomingHandler has already dismissed it
		// before calling here.
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext, getResources().getString(R.string.network_invalid));
		} else {
			try {
				// getToken throws ReLoginException when no token is stored; the outer catch only
				// prints it, so no request is sent and no toast appears.
				String token = PreferencesUtils.getToken(mContext);
				AsyncHttpClient client = HttpUtils.getAsyncHttpClient(mContext);
				RequestParams params = new RequestParams();
				params.put("token", token);
				client.post("https://app.vendor.example/api/user/getuserinfo.do", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int status, Header[] headers, byte[] body) {
						// Only HTTP 200 bodies are parsed; any other status is treated as a failed
						// login.
						if (status == 200) {
							UserInfoBiz mUserInfoBiz = new UserInfoBiz(mContext);
							try {
								UserInfoEntity entity = mUserInfoBiz.getUserInfoDS(new String(body));
								// A null entity shows a toast but, unlike loginFailed, keeps the
								// saved last-login keys.
								if (entity == null) {
									if (mDealDialog != null && mDealDialog.isShowing()) {
										mDealDialog.dismiss();
									}
									ToastUtils.showShort(mContext, "登录失败");
									return;
								}
								// Code 0 means success; mUserInfoModel is kept and an empty
								// username sends the user to complete the profile instead of going
								// home.
								if (entity.getCode() == 0) {
									mUserInfoModel = entity.getUserInfoModel();
									if (StringUtils.isNull(mUserInfoModel.getUsername())) {
										if (mDealDialog != null && mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
										Intent intent = new Intent(mContext, CompletePersonalInfoActivity.class);
										mContext.startActivity(intent);
										LoginOptionActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
									} else {
										goHome();
									}
								} else {
									loginFailed();
								}
							} catch (BusinessException e) {
								loginFailed();
								e.printStackTrace();
							} catch (ReLoginException e) {
								loginFailed();
								e.printStackTrace();
							}
						} else {
							loginFailed();
						}
					}

					@Override
					public void onFailure(int status, Header[] headers, byte[] body, Throwable content) {
						loginFailed();
					}
				});
			} catch (ReLoginException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 登录失败
	 */
	private void loginFailed() {
		// Clears the saved last-login id and token, so a failed profile fetch does not leave the
		// credentials for the next start.
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		PreferencesUtils.removeKey(mContext, "last_login_user_id");
		PreferencesUtils.removeKey(mContext, "last_login_user_token");
		Log.e(TAG, "获取用户资料失败");
		ToastUtils.showShort(mContext, "登录失败,请重试");
	}

	/**
	 * 进入主页
	 */
	public void goHome() {
		if (mDealDialog != null && mDealDialog.isShowing()) {
			mDealDialog.dismiss();
		}
		// The key joins "isFirstIn" and the version name; for version "2.1" it reads
		// "isFirstIn2.1", and a missing key counts as true, so the guide shows.
		SharedPreferences preferences = getSharedPreferences("configs_pref", MODE_PRIVATE);
		boolean isFirstIn = preferences.getBoolean("isFirstIn" + SystemInfoUtils.getAppVersionName(this), true);
		if (isFirstIn) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		} else {
			// Only this branch calls exit() after starting MainActivity; the guide branch leaves
			// the listed screens open.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			ExitActivity.getInstance().exit();
		}
	}
}
