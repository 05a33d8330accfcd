/*
 * Runs member sign-in by account and password, and can also bind a third-party login to an
 * existing account or start a WeChat login. The intent extras are read once in initData; they set
 * isBind and selectLoginType, which then decide the button text and what happens after a
 * successful sign-in. A password login runs as a chain of async POSTs: login, then fetch the user
 * info, then, if binding, the bind call. Results reach the UI thread as Handler messages.
 * IncomingHandler serves this member chain; WxHandler gets results from ThridPartyAction, which is
 * fed the WeChat code that onResume picks up from preferences.
 */
package cn.selretra.soundshowbar.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selretra.soundshowbar.R;
import cn.selretra.soundshowbar.biz.MemberBiz;
import cn.selretra.soundshowbar.biz.UserInfoBiz;
import cn.selretra.soundshowbar.biz.WechatBiz;
import cn.selretra.soundshowbar.db.model.UserInfoModel;
import cn.selretra.soundshowbar.entity.BaseEntity;
import cn.selretra.soundshowbar.entity.LoginEntity;
import cn.selretra.soundshowbar.entity.UserInfoEntity;
import cn.selretra.soundshowbar.exception.BusinessException;
import cn.selretra.soundshowbar.exception.ReLoginException;
import cn.selretra.soundshowbar.interfaces.OnLeftOptionClickListener;
import cn.selretra.soundshowbar.utils.HttpUtils;
import cn.selretra.soundshowbar.utils.PreferencesUtils;
import cn.selretra.soundshowbar.utils.SecurityUtils;
import cn.selretra.soundshowbar.utils.StringUtils;
import cn.selretra.soundshowbar.utils.SystemInfoUtils;
import cn.selretra.soundshowbar.utils.ToastUtils;
import cn.selretra.soundshowbar.utils.WxUtils;
import cn.selretra.soundshowbar.views.CustomProgressDialog;
import cn.selretra.soundshowbar.views.InputField;
import cn.selretra.soundshowbar.wxapi.ThridPartyAction;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public static final String TAG = "LoginActivity";
	/**
	 * Static, so one value is shared by every instance; initView overwrites it from isBind before
	 * each use.
	 */
	private static String action_bar_title = "会员登录";
	/**
	 * True only when the launching intent carried request_code 32 or 105. It switches the screen
	 * into binding mode and, after user info loads, sends the flow to thirdPartBindDs instead of
	 * home.
	 */
	private boolean isBind = false;

	private InputField mAccountInputField;
	private InputField mPsdInputField;
	private Button mLoginBtn;
	private TextView mForgetPsdTv;
	private ImageView mWechatBtn;

	private Context mContext;
	private Dialog mDealDialog;
	private UserInfoBiz mUserInfoBiz;
	private Handler mHandler;
	private UserInfoModel mUserInfoModel;
	private Resources mRes;
	private InputMethodManager manager;
	Bundle bundle;
	private MemberBiz mMemberBiz;

	/**
	 * Neither handler has a case for this value. Its only effect is the progress-dialog dismissal
	 * at the top of handleMessage, so sending it delayed closes the dialog after that delay
	 * whether or not the request has answered.
	 */
	public static final int HANDLER_LOGIN_DS_BIZ_FINISH = 16;

	private static final int LOGIN_BIZCODE = 1;
	private static final int AUTH_BIZCODE = 2;
	private static final int PERSONAL_INFO_BIZCODE = 3;

	private static final String REQUEST_LOGIN_TYPE = "logintype";
	/**
	 * Stays 0 when the extra is absent, which matches none of the login-type branches in
	 * thirdPartBindDs.
	 */
	private int selectLoginType;
	private ThridPartyAction thridPartyAction;
	private WechatBiz wechatBiz;
	private IWXAPI iwxApi;
	private Handler wxHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initData();
		initView();
		wxRegister();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The code is taken from preferences and deleted before use, so each stored code is sent
		// to the access-token request at most once, even though onResume runs again on every
		// return to this screen.
		String code = PreferencesUtils.getString(mContext, "code");
		if (!StringUtils.isNull(code) && !TextUtils.isEmpty(code)) {// 有获取到code再请求access_token
			PreferencesUtils.removeKey(mContext, "code");// 取出后即删除
			thridPartyAction.getAccessTokenToWxServer(code, true);
		}
	}

	/**
	 * 触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 输入框有焦点时隐藏软键盘
		if (mAccountInputField.hasFocus() || mPsdInputField.hasFocus()) {
			// Hides the keyboard only while one of the two input fields holds focus; touches
			// elsewhere pass straight on to super.
			hideSoftInputView();
		}
		return super.onTouchEvent(event);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mAccountInputField = (InputField) findViewById(R.id.login_account_et);
		mPsdInputField = (InputField) findViewById(R.id.login_password_et);
		mLoginBtn = (Button) findViewById(R.id.login_login_btn);
		mForgetPsdTv = (TextView) findViewById(R.id.login_forget_password_tv);
		mWechatBtn = (ImageView) findViewById(R.id.register_part_iv);
		mWechatBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mForgetPsdTv.setOnClickListener(this);
		// Must run after initData, because isBind is only set there.
		if (isBind) {
			action_bar_title = "绑定账号";
			mLoginBtn.setText("绑定");
		} else {
			action_bar_title = "会员登录";
			mLoginBtn.setText("登录");
		}
		initActionBarForLeftImageOptionAndTitle(action_bar_title,
				R.drawable.back_icon, R.drawable.action_bar_back_selector,
				new OnLeftOptionClickListener() {

					@Override
					public void onClick() {
						// Removes request_code from this activity's own intent before finishing.
						// The back key path below does the same.
						getIntent().removeExtra("request_code");
						finish();// left-in 从左边进入，right-out从右边退出
						LoginActivity.this.overridePendingTransition(
								R.anim.slide_left_in, R.anim.slide_right_out);
					}
				});
		setHeaderLayout(getResources().getColor(R.color.color_F5F5F5));
		setHeaderTitleColor(getResources().getColor(R.color.black));
	}

	/**
	 * 捕捉手机中按钮点中事件 --先处理监听事件，最后执行监听系统默认事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			getIntent().removeExtra("request_code");
			finish();// left-in 从左边进入，right-out从右边退出
			LoginActivity.this.overridePendingTransition(
					R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Registers this activity with ExitActivity under TAG so that goHome's later exit() call
		// can reach it.
		ExitActivity.getInstance().addMapActivityInMapActivity(TAG, this);
		mContext = this;
		mMemberBiz = new MemberBiz(mContext);
		mDealDialog = new CustomProgressDialog(mContext);
		mDealDialog.setCancelable(false);
		mDealDialog.setCanceledOnTouchOutside(false);
		mHandler = new IncomingHandler(this);
		wxHandler = new WxHandler(this);
		wechatBiz = new WechatBiz(mContext);
		// The progress dialog and wxHandler are shared with ThridPartyAction, so WeChat results
		// arrive in WxHandler, and that dialog is the one it dismisses.
		thridPartyAction = new ThridPartyAction(mContext, mDealDialog,
				wechatBiz, wxHandler, mMemberBiz);
		if (getIntent() != null) {
			bundle = getIntent().getExtras();
			if (bundle != null && bundle.containsKey(REQUEST_LOGIN_TYPE)) {
				selectLoginType = bundle.getInt(REQUEST_LOGIN_TYPE);
			}
			if (bundle != null && bundle.containsKey("request_code")) {
				// Any other request_code value, or no extras at all, leaves isBind false.
				if (bundle.getInt("request_code") == 32
						|| bundle.getInt("request_code") == 105) {// 需要绑定账号
					isBind = true;
				} else {
					isBind = false;
				}
			} else {
				isBind = false;
			}
		} else {
			isBind = false;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.login_login_btn:// 登录
			onLogin();
			break;
		case R.id.login_forget_password_tv:// 忘记密码
			intent = new Intent(mContext, ForgetPasswordActivity.class);
			startActivity(intent);
			LoginActivity.this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);// 在startActivity(intent)之后
			break;
		case R.id.register_part_iv:// 微信登录认证
			onWxLoginClick();
			break;

		}
	}

	private void wxRegister() {// 微信登录注册
		// The app is registered with the WeChat SDK when the screen is created, before any WeChat
		// login button can be tapped.
		iwxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", true);
		iwxApi.registerApp("YOUR_WECHAT_APP_ID");// 将应用的appId注册到微信
	}

	/**
	 * 微信登录认证
	 */
	public void onWxLoginClick() {
		boolean wxInstalled = WxUtils.isWXAppInstalled(mContext);
		if (wxInstalled) {
			// A false return means the login request could not be started, so the user sees a
			// toast. Otherwise the result comes back later through the stored code that onResume
			// reads.
			boolean flag = WxUtils.wxLogin(mContext);
			if (!flag) {
				ToastUtils.showShort(mContext, "微信登录失败");
			}
		} else {
			ToastUtils.showShort(mContext, "请先安装微信");
		}
	}

	/**
	 * 输入校验
	 */
	private void onLogin() {
		hideSoftInputView();
		// The account is trimmed but the password is not, so spaces count toward the password
		// length.
		String account = mAccountInputField.getText().toString().trim();
		if (StringUtils.isNull(account) || account.length() < 1) {
			ToastUtils.showShort(mContext, "请输入帐号");
		} else {
			String passWord = mPsdInputField.getText();
			if (passWord == null || passWord.length() < 1) {
				ToastUtils.showShort(mContext, "请输入密码");
			} else if (passWord.length() < 6) {
				ToastUtils.showShort(mContext, "请输入6以上密码");
			} else {
				loginDS(account, passWord);
			}
		}
	}

	/**
	 * 会员登录
	 */
	public void loginDS(String account, String psd) {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext, "网络不可用");
			return;
		}
		AsyncHttpClient mAsyncHttpClient = HttpUtils
				.getAsyncHttpClient(mContext);
		RequestParams params = new RequestParams();
		params.put("account", account);
		params.put("password", SecurityUtils.encrypt(psd));

		// Queued before the POST, so the progress dialog closes 600 ms later even if the response
		// is slower.
		mHandler.sendEmptyMessageDelayed(HANDLER_LOGIN_DS_BIZ_FINISH, 600);
		mAsyncHttpClient.post("https://app.example/api/user/login.do", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							LoginEntity loginEntity;
							try {
								// Code 0 goes on to fetch user info, code 10009 opens
								// AccreditationForumActivity, and any other code shows the
								// server's msg.
								loginEntity = mMemberBiz.loginDS(new String(
										responseBody));
								if (loginEntity.getCode() == 0) {// 成功
									getUserInfoDS();
								} else if (loginEntity.getCode() == 10009) {
									Intent intent = new Intent(mContext,
											AccreditationForumActivity.class);
									mContext.startActivity(intent);
								} else {
									ToastUtils.showShort(mContext,
											loginEntity.getMsg());
								}
							} catch (BusinessException e) {
								e.printStackTrace();
								ToastUtils.showShort(mContext, "登录失败");
							} catch (ReLoginException e) {
								e.printStackTrace();
								ToastUtils.showShort(mContext, "登录失败");
							}
						} else {
							ToastUtils.showShort(mContext, "登录失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.showShort(mContext, "登录失败,请重试");
					}
				});
		// Shown after the POST is queued. The isShowing check avoids showing it twice when this
		// step runs right after a previous one in the chain.
		if (!mDealDialog.isShowing()) {
			mDealDialog.show();
		}
	}

	/**
	 * 获取会员基本资料
	 **/
	private void getUserInfoDS() {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext,
					getResources().getString(R.string.network_invalid));
			return;
		}
		try {
			// getToken can throw ReLoginException. It is caught at the outer catch, which only
			// logs it, so no request is sent and the user sees nothing.
			String token = PreferencesUtils.getToken(mContext);
			AsyncHttpClient mAsyncHttpClient = HttpUtils
					.getAsyncHttpClient(mContext);
			RequestParams params = new RequestParams();
			params.put("token", token);

			mHandler.sendEmptyMessageDelayed(HANDLER_LOGIN_DS_BIZ_FINISH, 500);
			mAsyncHttpClient.post("https://app.example/api/user/getuserinfo.do", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								UserInfoEntity entity = null;
								// A new UserInfoBiz is built for each response; the mUserInfoBiz
								// field is not touched.
								UserInfoBiz mUserInfoBiz = new UserInfoBiz(mContext);
								try {
									entity = mUserInfoBiz
											.getUserInfoDS(new String(
													responseBody));
									if (entity == null) {
										if (mDealDialog != null
												&& mDealDialog.isShowing()) {
											mDealDialog.dismiss();
										}
										ToastUtils.showShort(mContext, "登录失败");
									} else {
										if (entity.getCode() == 0) {
											mUserInfoModel = entity
													.getUserInfoModel();
											Log.i(TAG, "获取用户资料成功");
											// Order matters here. An empty username sends a
											// non-binding user to CompletePersonalInfoActivity.
											// Binding mode goes on to bind whatever the username
											// is. Otherwise message 0 makes IncomingHandler finish
											// or go home.
											if (!isBind
													&& StringUtils
															.isNull(mUserInfoModel
																	.getUsername())) {
												Intent intent = new Intent(
														mContext,
														CompletePersonalInfoActivity.class);
												mContext.startActivity(intent);
												LoginActivity.this
														.overridePendingTransition(
																R.anim.slide_right_in,
																R.anim.slide_left_out);
											} else if (isBind) {// 需要绑定账号
												// A ReLoginException thrown here from getToken lands
												// in the catch below, so it is handled as a login
												// failure.
												thirdPartBindDs();
											} else {
												mHandler.obtainMessage(0)
														.sendToTarget();
											}
										} else {// 登录失败
											loginFailed();
										}
									}
								} catch (BusinessException e) {
									loginFailed();
									e.printStackTrace();// 登录失败
								} catch (ReLoginException e) {
									loginFailed();
									e.printStackTrace();// 登录失败
								}
							} else {
								loginFailed();// 登录失败
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							loginFailed();// 登录失败
						}
					});
			if (!mDealDialog.isShowing()) {
				mDealDialog.show();
			}
		} catch (ReLoginException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录失败 --在获取登录用户token时保的，如果获取信息后登录失败则删除。
	 */
	private void loginFailed() {
		// Removes the last-login id and token so a failed attempt does not leave a half-saved
		// session.
		PreferencesUtils.removeKey(mContext, "last_login_user_id");
		PreferencesUtils.removeKey(mContext, "last_login_user_token");
		Log.e(TAG, "获取用户资料失败");
		ToastUtils.showShort(mContext, "登录失败,请重试");
	}

	/**
	 * 账号绑定
	 * 
	 * @throws ReLoginException
	 */
	public void thirdPartBindDs() throws ReLoginException {
		if (!HttpUtils.isNetworkAvailable(mContext)) {
			ToastUtils.showShort(mContext,
					getResources().getString(R.string.network_invalid));
			return;
		}
		String token = PreferencesUtils.getToken(mContext);
		// If selectLoginType matches none of the three types, both values are sent as empty
		// strings.
		String access_token = "";
		String openid = "";
		// 1：微信，2：QQ，3：微博
		if (selectLoginType == LoginOptionActivity.WX_LOGIN_TYPE) {
			access_token = PreferencesUtils.getString(mContext,
					"access_token");
			openid = PreferencesUtils.getString(mContext, "open_id");
		} else if (selectLoginType == LoginOptionActivity.TENCENT_LOGIN_TYPE) {
			access_token = PreferencesUtils.getString(mContext,
					"tencent_access_token");
			openid = PreferencesUtils.getString(mContext,
					"tencent_open_id");
		} else if (selectLoginType == LoginOptionActivity.SINA_LOGIN_YTPE) {
			access_token = PreferencesUtils.getString(mContext,
					"weibo_access_token");
			openid = PreferencesUtils.getString(mContext, "weibo_uid");
		}
		AsyncHttpClient mAsyncHttpClient = HttpUtils
				.getAsyncHttpClient(mContext);
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("access_token", access_token);
		// Sends the login type as its numeric string, so the server gets the same value that came
		// in the intent extra.
		params.put("logintype", String.valueOf(selectLoginType));
		params.put("openid", openid);

		mHandler.sendEmptyMessageDelayed(HANDLER_LOGIN_DS_BIZ_FINISH, 600);
		mAsyncHttpClient.post("https://app.example/api/user/thirdpartbind.do", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							BaseEntity baseEntity = null;
							try {
								baseEntity = mMemberBiz
										.getResponseBaseEntityDS(new String(
												responseBody));
								// The server's result code becomes the message's what, so the
								// switch in IncomingHandler maps each code directly. For example,
								// code 0 leads to finish or home, and 10011 shows an "already
								// bound" toast.
								mHandler.obtainMessage(baseEntity.getCode())
										.sendToTarget();
							} catch (BusinessException e) {
								e.printStackTrace();
								// 99999 is the local catch-all for parse errors and HTTP failures.
								// IncomingHandler treats it as a bind failure.
								mHandler.obtainMessage(99999).sendToTarget();
							} catch (ReLoginException e) {
								e.printStackTrace();
								mHandler.obtainMessage(99999).sendToTarget();
							}
						} else {
							mHandler.obtainMessage(99999).sendToTarget();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mHandler.obtainMessage(99999).sendToTarget();
					}
				});
		if (!mDealDialog.isShowing()) {
			mDealDialog.show();
		}
	}

	/**
	 * 绑定失败 --在获取登录用户token时保的，如果获取信息后登录失败则删除。
	 */
	private void bindFailed() {
		PreferencesUtils.removeKey(mContext, "last_login_user_id");
		PreferencesUtils.removeKey(mContext, "last_login_user_token");
		ToastUtils.showShort(mContext, "绑定失败,请重试");
	}

	/**
	 * 判断是否是第一次开启应用
	 */
	public void goHome() {
		SharedPreferences preferences = getSharedPreferences("configs_pref",
				MODE_PRIVATE);
		// 取得相应的值，如果没有该值，说明还未写入，用true作为默认值
		boolean isFirstIn = preferences.getBoolean("isFirstIn"
				+ SystemInfoUtils.getAppVersionName(mContext), true);
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		if (isFirstIn) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// ExitActivity.exit() is called only on the path to MainActivity; the guide path
			// leaves this activity in place.
			ExitActivity.getInstance().exit();
		}
	}

	@Override
	public void hideSoftInputView() {// 屏幕触摸空白处隐藏软键盘
		if (manager == null) {
			manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);// 获取输入法管理器
		}
		// Does nothing if the window's soft input mode is SOFT_INPUT_STATE_HIDDEN. Otherwise it
		// hides the keyboard for the focused view, and only if one has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)// 如果当前界面有焦点
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * @description: 会员登录认证
	 */
	static class IncomingHandler extends Handler {
		/**
		 * Held weakly so that a queued message, such as the delayed dismiss, does not keep a
		 * finished activity alive. Every message checks for null before use.
		 */
		private WeakReference<LoginActivity> activity;

		public IncomingHandler(LoginActivity activity) {
			this.activity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = this.activity.get();
			if (activity != null) {
				// Each message dismisses the progress dialog first, whatever its what value.
				if (activity.mDealDialog.isShowing()) {
					activity.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case 10001:
					Log.e(TAG, "缺少请求参数");
					activity.bindFailed();
					break;
				case 10002:
					Log.e(TAG, "token 错误或失效");
					activity.bindFailed();
					break;
				case 10011:// 第三方平台用户已绑定
					ToastUtils.showShort(activity, "第三方平台用户已绑定");
					PreferencesUtils.removeKey(activity,
							"last_login_user_id");
					PreferencesUtils.removeKey(activity,
							"last_login_user_token");
					break;
				case 10012:// 用户已绑定该第三方平台账号
					ToastUtils.showShort(activity, "用户已绑定微信平台账号");
					PreferencesUtils.removeKey(activity,
							"last_login_user_id");
					PreferencesUtils.removeKey(activity,
							"last_login_user_token");
					break;
				case 11001:
					Log.e(TAG, "无效的第三方通信 access_token");
					activity.bindFailed();
					break;
				case 11003:
					Log.e(TAG, "请求第三方平台接口失败");
					activity.bindFailed();
					break;
				case 99999:// 其它错误
					activity.bindFailed();
					break;
				// request_code 105 finishes this screen instead of calling goHome. With no bundle,
				// or with any other code, goHome runs.
				case 0:
					if (activity.bundle != null
							&& activity.bundle.getInt("request_code") == 105) {
						activity.finish();
					} else {
						activity.goHome(); // 如果是第一次显示应用程序的启动向导界面
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Handles result codes sent by ThridPartyAction. Unlike IncomingHandler, a failure here only
	 * shows a toast or logs, and clears no stored keys.
	 */
	private class WxHandler extends Handler {
		private WeakReference<LoginActivity> activity;

		public WxHandler(LoginActivity activity) {
			this.activity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoginActivity activity = this.activity.get();
			if (activity != null) {
				if (activity.mDealDialog.isShowing()) {
					activity.mDealDialog.dismiss();
				}
				switch (msg.what) {
				case 10001:
					Log.e(TAG, "缺少请求参数");
					break;
				case 10002:
					Log.e(TAG, "token 错误或失效");
					ToastUtils.show(activity, "微信绑定失败");
					break;
				case 11001:
					ToastUtils.show(activity, "微信登录失败");
					break;
				case 11002:
					Intent intent2 = new Intent(activity,
							UnRegisterActivity.class);
					// Tells UnRegisterActivity that the login came from WeChat.
					intent2.putExtra(LoginOptionActivity.LOGIN_TYPE, LoginOptionActivity.WX_LOGIN_TYPE);
					activity.startActivity(intent2);
					break;
				case 11003:// 请求第三方平台接口失败
					Log.e(TAG, "请求第三方平台接口失败");
					ToastUtils.show(activity, "微信登录失败");
					break;
				case 98:
					// Calls the enclosing activity's getUserInfoDS, so a finished WeChat login
					// enters the same user-info chain as a password login.
					getUserInfoDS();
					break;
				case 10011:// 第三方平台用户已绑定
					ToastUtils.showShort(activity, "第三方平台用户已绑定");
					break;
				case 10012:// 用户已绑定该第三方平台账号
					ToastUtils.showShort(activity, "用户已绑定微信平台账号");
					break;
				}
			}
		}
	}

}
